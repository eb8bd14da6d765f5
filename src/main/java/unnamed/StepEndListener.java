/*
 * Connects an animator to a StepCallback. Android calls onAnimationEnd after onAnimationCancel as
 * well, so the cancel handler sets a flag that the end handler checks.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs the next demo step when a step animation completes; a cancelled animation does not.
 */
public final class StepEndListener extends AnimatorListenerAdapter {
    public final StepCallback done;
    /**
     * Set once and never cleared, so this listener stays silent after any cancel.
     */
    public boolean cancelled;

    public StepEndListener(StepCallback done) {
        this.done = done;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!cancelled) {
            done.invoke();
        }
    }
}
