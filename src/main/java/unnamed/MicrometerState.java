/*
 * Describes one thread entry and formats it as a label; the constructor derives width from pitch
 * once, so a pitch of 1.5 gives 0.920145.
 */
package unnamed;

import java.util.Locale;

/**
 * A metric thread: nominal (major) diameter and pitch in mm. width is the thread depth of the
 * external thread, 0.61343·pitch.
 */
public final class MicrometerState {
    public final float reading;
    public final float pitch;
    public final float width;

    public MicrometerState(float reading, float pitch) {
        this.reading = reading;
        this.pitch = pitch;
        this.width = 0.61343f * pitch;
    }

    // For example "M10×1.5".
    public String format() {
        return "M" + trim(reading) + "×" + trim(pitch);
    }

    private static String trim(float value) {
        // Locale.US keeps a dot as the decimal mark. Trailing zeros and then a bare dot are
        // dropped, so 1.50 gives 1.5 and 10.00 gives 10.
        String text = String.format(Locale.US, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }
}
