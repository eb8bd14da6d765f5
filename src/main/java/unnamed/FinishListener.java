/*
 * An animator listener that runs an end action, chosen by selector, only when the run was not
 * cancelled. The token is shared with the code that started the animation. A cancel sets the token
 * to 1, and the end callback, which Android also delivers after a cancel, acts only while the
 * token is still 0.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.DigitalComparatorView;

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
        // Marks the shared token so that the onAnimationEnd which follows skips its body.
        token.value = 1;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (selector) {
            case 1:
                // The comparator's knob and probe are back at rest, unless a new drag took over.
                if (token.value == 0) {
                    DigitalComparatorView view = (DigitalComparatorView) owner;
                    DigitalComparatorView.resetManualTravel(view);
                    view.knobOffset = 0f;
                    view.knobDragging = false;
                    // Clearing travelAnimator leaves the view holding no finished animator.
                    view.travelAnimator = null;
                    view.updateReading();
                    view.invalidate();
                }
                break;
            // Here the owner may be null; otherwise it must be a Callback.
            case 2:
                // The legacy view's pan reset is over: its callback runs.
                if (token.value == 0 && owner != null) {
                    ((Callback) owner).invoke();
                }
                break;
            default:
        }
    }
}
