package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * End of a native view value animation (0 caliper, 1 micrometer): back to vector layers and the
 * animator slot is freed.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int selector;
    public final NativeInstrumentView view;

    public AnimationEndListener(int selector, NativeInstrumentView view) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (selector) {
            case 0:
            case 1:
                NativeInstrumentView.endValueBitmapAnimation(view);
                if (view.valueAnimator == animator) {
                    view.valueAnimator = null;
                }
                view.invalidate();
                return;
            default:
                return;
        }
    }
}
