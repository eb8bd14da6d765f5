/*
 * Serves several screens from one listener class, with the selector choosing the behaviour. The
 * caliper screen gets its side insets recorded for its own checker layout. The digital screens pad
 * their root by the bars and cutout. Other selectors do nothing.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.bratelix.tavifom.CaliperActivity;

/** Keeps a screen's root clear of the system bars and the display cutout. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    private final int selector;
    private final Object owner;

    public InsetsListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View root, WindowInsets insets) {
        switch (selector) {
            case 2: {
                // CaliperActivity: the checker panel's width leaves out the side bars and cutout.
                CaliperActivity activity = (CaliperActivity) owner;
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                // Only the left and right insets are stored here; the top and bottom are ignored,
                // and the root is not padded.
                activity.leftMargin = bars.left;
                activity.rightMargin = bars.right;
                activity.updateCheckerLayout();
                break;
            }
            case 12: // DigitalCaliperActivity
            case 13: // DigitalComparatorActivity
            case 14: // DigitalMicrometerActivity
                // WindowInsets.Type and getInsets exist from API 30; earlier releases use the
                // system-window insets instead.
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                } else {
                    root.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                break;
        }
        // The insets are returned unchanged, with none consumed.
        return insets;
    }
}
