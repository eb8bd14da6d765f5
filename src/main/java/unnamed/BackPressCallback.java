package unnamed;

import android.app.Activity;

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
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // The gauge-block screens (103, 81 inch, 87, 88 inch, 112): back closes the screen.
                owner.finish();
                break;
            case 17:
            case 18:
                // The units-conversion and Venturi screens: back closes the screen.
                owner.finish();
                break;
            default:
                // 3: the compatibility gate, where back closes the app as Close does.
                owner.finish();
                break;
        }
    }
}
