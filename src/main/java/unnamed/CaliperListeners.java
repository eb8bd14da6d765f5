/*
 * Routes a one-argument callback to the caliper activity by the selector fixed at construction:
 * reading and power changes refresh the shown resolution, and a unit change saves the preferences.
 */
package unnamed;

import com.bratelix.tavifom.DigitalCaliperActivity;

/** The digital caliper screen's callbacks with one argument (reading, unit, power). */
public final class CaliperListeners implements ValueCallback {
    private final DigitalCaliperActivity activity;
    private final int selector;

    public CaliperListeners(DigitalCaliperActivity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object value) {
        // The passed value is never read, and a selector outside 0 to 2 does nothing.
        switch (selector) {
            case 0: // reading changed
            case 2: // power changed
                activity.showResolution();
                break;
            case 1: // unit changed
                activity.savePreferences();
                break;
        }
        return null;
    }
}
