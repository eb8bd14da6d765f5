package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// The end of an animation, one body per selector. A cancelled run skips its end state.
public final class FinishListener extends AnimatorListenerAdapter {
    private final int selector;

    private final Token token;

    private final Object owner;

    public FinishListener(int selector, Token token, Object owner) {
        this.selector = selector;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        token.value = 1;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (selector) {
            case 2:
                // The pan reset is over: its callback runs.
                if (token.value == 0 && owner != null) {
                    ((Callback) owner).invoke();
                }
                break;
            default:
        }
    }
}
