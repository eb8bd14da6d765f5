package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/** Moves an instrument's cursor or spindle along with a position animation. */
public final class DragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object owner;
    public final int selector;

    public DragUpdateListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (selector) {
            case 0: {
                DigitalCaliperView caliper = (DigitalCaliperView) owner;
                caliper.engine.position = value;
                caliper.notifyReadingChanged();
                caliper.invalidate();
                break;
            }
            case 1: {
                DigitalMicrometerView micrometer = (DigitalMicrometerView) owner;
                micrometer.engine.setValue(value);
                micrometer.notifyReading();
                micrometer.invalidate();
                break;
            }
        }
    }
}
