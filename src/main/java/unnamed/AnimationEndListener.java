package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs a callback when an animation ends. Android also ends a cancelled animation, so the callback
 * runs then too.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    private final Callback onEnd;
    private final int selector;

    public AnimationEndListener(Callback onEnd, int selector) {
        this.onEnd = onEnd;
        this.selector = selector;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (selector) {
            case 0: // DigitalCaliperView.animateTo
            case 1: // DigitalMicrometerView.animateTo
                onEnd.invoke();
                break;
        }
    }
}
