package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.LegacyInstrumentView;

// A released part easing back, one body per selector.
public final class DragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object owner;

    private final int selector;

    public DragUpdateListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (selector) {
            case 2: {
                // The external comparator's arm returns to rest.
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                view.external.setArmPosition((Float) animation.getAnimatedValue());
                view.notifyReadingChanged();
                break;
            }
            default:
        }
    }
}
