/*
 * Wraps a view's haptic feedback. The three throttled pulses share one timestamp, so a pulse of
 * any kind within 60 ms of the last accepted one is dropped. onSnap always fires and leaves the
 * timestamp alone.
 */
package unnamed;

import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;

// Haptic ticks for a drawn instrument. The snap, contact and tick pulses are throttled: one closer
// than 60 ms to the last is dropped; the view resets lastFeedbackTime to 0 when a gesture ends.
public final class GestureSnapHelper {
    private static final long THROTTLE_MS = 60L;
    private final View view;
    public long lastFeedbackTime;

    public GestureSnapHelper(View view) {
        this.view = view;
    }

    // A bar or block has snapped into place.
    public void onSnap() {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    // The piece snaps between the jaws or anvils.
    public void snapFeedback() {
        pulse(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    // A cursor or thimble drag first touches the piece.
    public void contactFeedback() {
        pulse(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    // The thimble is turned further against the piece.
    public void contactTick() {
        pulse(HapticFeedbackConstants.CLOCK_TICK);
    }

    private void pulse(int feedback) {
        long now = SystemClock.uptimeMillis();
        // Zero means nothing has fired since the last reset, so the first pulse of a gesture
        // always plays. With the last pulse at 1000 ms, a call at 1040 is dropped and one at 1060
        // plays.
        if (lastFeedbackTime != 0L && now - lastFeedbackTime < THROTTLE_MS) {
            return;
        }
        lastFeedbackTime = now;
        view.performHapticFeedback(feedback);
    }
}
