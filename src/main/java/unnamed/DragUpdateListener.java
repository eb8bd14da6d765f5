package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/** Moves an instrument's cursor or spindle along with a position animation. */
public final class DragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object view;
    private final int selector;

    public DragUpdateListener(Object view, int selector) {
        this.view = view;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (selector) {
            case 0: {
                DigitalCaliperView caliper = (DigitalCaliperView) view;
                caliper.engine.position = value;
                caliper.notifyReadingChanged();
                caliper.invalidate();
                break;
            }
            case 1: {
                DigitalMicrometerView micrometer = (DigitalMicrometerView) view;
                micrometer.engine.setPosition(value);
                micrometer.notifyReading();
                micrometer.invalidate();
                break;
            }
        }
    }
}
