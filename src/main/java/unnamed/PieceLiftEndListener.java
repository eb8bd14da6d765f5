/*
 * Finishes a comparator demo run when its animator ends. It checks the run's serial, clears the
 * view's animation state and refreshes the reading. Unless the run was cancelled, it then reports
 * the piece state and calls the completion callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.DigitalComparatorView;

/**
 * The end of the digital comparator's demo: touches are taken again and the reading follows the
 * blocks. A stale serial (a newer demo or a new piece) does nothing; a cancelled run frees the
 * view but reports nothing, as whoever cancelled it resets the state.
 */
public final class PieceLiftEndListener extends AnimatorListenerAdapter {
    private final DigitalComparatorView view;
    private final int serial;
    private final Callback onDone;
    /**
     * Android calls onAnimationEnd after onAnimationCancel as well, so this flag is how the end
     * handler tells the two apart.
     */
    private boolean cancelled;

    public PieceLiftEndListener(DigitalComparatorView view, int serial, Callback onDone) {
        this.view = view;
        this.serial = serial;
        this.onDone = onDone;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.animationSerial != serial) {
            return;
        }
        // Cleared before the cancel check, so a cancelled run still frees the view.
        view.returning = false;
        view.magnifierPulse = 0f;
        view.animTargetReading = null;
        view.pieceAnimator = null;
        view.updateReading();
        view.invalidate();
        if (cancelled) {
            return;
        }
        if (view.onPieceStateChanged != null) {
            view.onPieceStateChanged.invoke(view.pieceLifted, view.isPieceLifted(),
                    view.gaugeIsActive ? view.gaugeBlockMm : view.pieceBlockMm);
        }
        if (onDone != null) {
            onDone.invoke();
        }
    }
}
