/*
 * Insets listener that dispatches on selector. Selector 20 pads the view by the system bar and
 * cutout insets, and every selector returns the insets it received.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

// Window insets of a screen's root, one body per selector.
public final class ViewInsetsListener implements View.OnApplyWindowInsetsListener {
    private final int selector;

    private final Object owner;

    public ViewInsetsListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        switch (selector) {
            case 20:
                // The legacy instrument root keeps clear of the system bars and the display cutout.
                if (Build.VERSION.SDK_INT >= 30) {
                    // From API 30 the typed getInsets merges system bars and display cutout into
                    // one Insets value.
                    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    // setPadding replaces whatever padding the view had before.
                    view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                } else {
                    // Below API 30 the system-window insets supply the padding.
                    view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                // The insets are passed on unchanged rather than consumed.
                return insets;
            default:
                return insets;
        }
    }
}
