package unnamed;

import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;

/** Haptic feedback for the instrument views. */
public final class GestureSnapHelper {
    /** Least time between two pulses while the spindle presses on the piece. */
    private static final long PULSE_INTERVAL_MS = 90L;

    private final View host;
    /** Time of the last feedback; the views set it back to 0 when a gesture ends. */
    public long lastEventTime;

    public GestureSnapHelper(View host) {
        this.host = host;
    }

    /** The piece has just landed on the stage or the anvil. */
    public void arm() {
        host.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        lastEventTime = SystemClock.uptimeMillis();
    }

    /** The jaws or the spindle have just come into contact with the piece. */
    public void reset() {
        host.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        lastEventTime = SystemClock.uptimeMillis();
    }

    /** A tick while the drag keeps pressing on the piece, at most one per interval. */
    public void pulse() {
        long now = SystemClock.uptimeMillis();
        if (now - lastEventTime < PULSE_INTERVAL_MS) return;
        host.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        lastEventTime = now;
    }
}
