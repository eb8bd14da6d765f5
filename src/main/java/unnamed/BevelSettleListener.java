/*
 * Applies each frame of a settle animation: selector 0 hands the frame to
 * DigitalComparatorView.applyKnobReturn, and selector 1 moves the legacy stand's indicator.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.LegacyInstrumentView;

// The stand's probe and top knob easing back after a lift, one body per selector.
public final class BevelSettleListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object owner;

    /**
     * The offset when the settle starts; each frame scales it down toward zero.
     */
    private final float fromOffset;

    private final int selector;

    public BevelSettleListener(Object owner, float fromOffset, int selector) {
        this.owner = owner;
        this.fromOffset = fromOffset;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (selector) {
            case 0:
                DigitalComparatorView.applyKnobReturn((DigitalComparatorView) owner, fromOffset, animation);
                break;
            case 1: {
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                view.indicator.setLift((Float) animation.getAnimatedValue());
                // Falls linearly with the fraction, e.g. a start offset of 30 at fraction 0.25
                // gives 22.5, and 0 at the end.
                view.settleOffset = (1.0f - animation.getAnimatedFraction()) * fromOffset;
                view.notifyReadingChanged();
                break;
            }
            default:
        }
    }
}
