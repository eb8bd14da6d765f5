package unnamed;

import android.app.Activity;
import android.view.View;

import com.bratelix.tavifom.CaliperActivity;

/** The one back handler of the screens: the selector tells which screen's body runs. */
public final class BackPressCallback {

    private final int selector;
    private final Activity owner;
    private boolean enabled = true;

    public BackPressCallback(int selector, Activity owner) {
        this.selector = selector;
        this.owner = owner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void handleOnBackPressed() {
        switch (selector) {
            case 2:
                if (owner instanceof CaliperActivity) {
                    // CaliperActivity: back first closes an open checker, as its Close button does.
                    CaliperActivity activity = (CaliperActivity) owner;
                    if (activity.checkerPanel.getVisibility() == View.VISIBLE) {
                        new CaliperClickListener(activity, 5).onClick(activity.checkerPanel);
                    } else {
                        activity.finish();
                    }
                    break;
                }
                owner.finish();
                break;
            default:
                // 3: the compatibility gate, where back closes the app as Close does.
                owner.finish();
                break;
        }
    }
}
