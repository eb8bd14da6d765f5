/*
 * One listener class for three events of the micrometer screen, with the selector choosing the
 * action. Reading and power changes both refresh the resolution text, and unit changes save the
 * settings. The value argument is never read, and null is always returned.
 */
package unnamed;

import com.bratelix.tavifom.DigitalMicrometerActivity;

/** The digital micrometer screen's callbacks with one argument (reading, unit, power). */
public final class MicrometerCallback implements ValueCallback {
    private final DigitalMicrometerActivity activity;
    private final int selector;

    public MicrometerCallback(DigitalMicrometerActivity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object value) {
        switch (selector) {
            case 0: // reading changed
            case 2: // power changed
                activity.updateResolutionText();
                break;
            case 1: // unit changed
                activity.saveSettings();
                break;
        }
        return null;
    }
}
