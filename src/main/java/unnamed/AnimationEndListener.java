/*
 * Finishes the spring-back animations of the instrument views when the animator ends. The
 * constructor used decides the path: a Callback wins, then a NativeInstrumentView owner, and only
 * then the token path for the legacy view. On that path onAnimationCancel sets the shared token to
 * 1, so the onAnimationEnd that follows a cancel leaves the view alone.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.LegacyInstrumentView;
import com.bratelix.tavifom.NativeInstrumentView;

// The end of a spring-back animation, one body per selector. A cancelled run skips its end state.
// NativeInstrumentView's value animations (0 caliper, 1 micrometer) carry no token and end alike.
// With a Callback (the digital views' animateTo, 0 caliper, 1 micrometer) the end runs it, also after a cancel.
public final class AnimationEndListener extends AnimatorListenerAdapter {
    /**
     * Shared with the code that starts the animation; 0 lets the end state run, and any other
     * value skips it.
     */
    private final Token token;

    private final Object owner;

    private final int selector;

    private final Callback onEnd;

    public AnimationEndListener(Token token, Object owner, int selector) {
        this.token = token;
        this.owner = owner;
        this.selector = selector;
        this.onEnd = null;
    }

    public AnimationEndListener(Callback onEnd, int selector) {
        this.token = null;
        this.owner = null;
        this.selector = selector;
        this.onEnd = onEnd;
    }

    public AnimationEndListener(int selector, NativeInstrumentView view) {
        // Goes through the token constructor with a null token, so the owner type check in
        // onAnimationEnd routes it.
        this(null, view, selector);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Callback and native-view listeners have no token, so a cancel changes nothing for them.
        if (token != null) {
            token.value = 1;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (onEnd != null) {
            onEnd.invoke();
            return;
        }
        if (owner instanceof NativeInstrumentView) {
            // Back to vector layers, and the animator slot is freed.
            NativeInstrumentView view = (NativeInstrumentView) owner;
            NativeInstrumentView.endValueBitmapAnimation(view);
            // Clears the slot only if it still holds this animator, so a newer animator started
            // meanwhile is kept.
            if (view.valueAnimator == animation) {
                view.valueAnimator = null;
            }
            view.invalidate();
            return;
        }
        if (token.value != 0) {
            return;
        }
        // Only owners that are not native views reach here, and they are cast to the legacy view.
        LegacyInstrumentView view = (LegacyInstrumentView) owner;
        switch (selector) {
            case 0:
                // The external comparator's arm is back at rest.
                view.external.update();
                view.dragSettleAnimator = null;
                view.notifyReadingChanged();
                break;
            case 1:
                // The stand's probe is back down and the top knob at rest.
                view.indicator.setLift(0.0f);
                view.settleOffset = 0.0f;
                view.settleActive = false;
                view.indicatorSnapAnimator = null;
                view.notifyReadingChanged();
                break;
            default:
        }
    }
}
