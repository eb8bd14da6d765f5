/*
 * Feeds each frame of a float value animation into one engine of the native instrument view, then
 * reports the reading and redraws.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Value animations of the native view: 1 moves the caliper cursor, 0 turns the micrometer.
 */
public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int selector;
    public final NativeInstrumentView view;

    public AnimationUpdater(int selector, NativeInstrumentView view) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, as ofFloat does, or this cast fails.
        float value = (Float) animator.getAnimatedValue();
        switch (selector) {
            case 0:
                view.micrometerEngine.setValue(value);
                break;
            case 1:
                view.caliperEngine.setPosition(value);
                break;
            default:
                // An unknown selector neither notifies nor redraws.
                return;
        }
        view.notifyReadingChanged();
        view.invalidate();
    }
}
