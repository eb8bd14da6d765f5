/*
 * Forwards each frame of the demo's piece animation to the view's static updater. It passes the
 * start, open and final values fixed at construction. lastValue is a shared FloatRef, so whatever
 * the updater stores survives from one frame to the next. Each instance therefore belongs to one
 * animator.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Frames of the demo's piece animation (1): open, carry the piece in, close on it.
 */
public final class MicroValueUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final NativeInstrumentView view;
    public final float startX;
    public final float targetX;
    public final float startY;
    public final float targetY;
    public final float startValue;
    public final float openValue;
    public final float finalValue;
    public final FloatRef lastValue;
    public final int selector;

    public MicroValueUpdater(NativeInstrumentView view, float startX, float targetX, float startY, float targetY,
            float startValue, float openValue, float finalValue, FloatRef lastValue, int selector) {
        this.view = view;
        this.startX = startX;
        this.targetX = targetX;
        this.startY = startY;
        this.targetY = targetY;
        this.startValue = startValue;
        this.openValue = openValue;
        this.finalValue = finalValue;
        this.lastValue = lastValue;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        switch (selector) {
            case 1:
                NativeInstrumentView.updateDemoAnimation(view, startX, targetX, startY, targetY, startValue, openValue,
                        finalValue, lastValue, animator);
                return;
            // Any other selector ignores the frames.
            default:
                return;
        }
    }
}
