/*
 * Finishes the comparator's reading animation. A normal end pins the stylus offset to its exact
 * target, clears the animation fields and refreshes the reading; a cancelled run leaves everything
 * as it was.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.DigitalComparatorView;

/**
 * The end of the digital comparator's reading animation: the stylus rests at its target and the
 * reading follows the blocks again. A cancelled run keeps animTargetReading, so the next
 * animation starts from where this one stopped.
 */
public final class ReadingEndListener extends AnimatorListenerAdapter {
    private final DigitalComparatorView view;
    private final float targetOffset;
    private boolean cancelled;

    public ReadingEndListener(DigitalComparatorView view, float targetOffset) {
        this.view = view;
        this.targetOffset = targetOffset;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android runs onAnimationEnd after onAnimationCancel as well, so this flag keeps a cancel
        // from applying the target.
        if (cancelled) {
            return;
        }
        view.dialOffset = targetOffset;
        view.animTargetReading = null;
        view.readingAnimator = null;
        view.updateReading();
        view.invalidate();
    }
}
