package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Root insets listeners; the selector says which screen. The insets are passed on unconsumed.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int selector;
    public final Object owner;

    public InsetsListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        switch (selector) {
            case 2: {
                // CaliperActivity: the checker panel's width leaves out the side bars and cutout.
                CaliperActivity activity = (CaliperActivity) owner;
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                activity.leftMargin = bars.left;
                activity.rightMargin = bars.right;
                activity.updateCheckerLayout();
                return insets;
            }
            default:
                return insets;
        }
    }
}
