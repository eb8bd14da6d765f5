/*
 * Moves the comparator's stylus offset and target reading together on each frame by interpolating
 * both pairs with the same t, then refreshes the reading and redraws. Each frame overwrites both
 * values from t alone, so dropped frames lose nothing. ReadingEndListener sets the exact final
 * offset when the run ends normally.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalComparatorView;

/** The digital comparator's stylus and reading moving to a new block's lift. */
public final class ReadingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final DigitalComparatorView view;
    private final float fromOffset;
    private final float toOffset;
    private final float fromReading;
    private final float toReading;

    public ReadingUpdateListener(DigitalComparatorView view, float fromOffset, float toOffset, float fromReading, float toReading) {
        this.view = view;
        this.fromOffset = fromOffset;
        this.toOffset = toOffset;
        this.fromReading = fromReading;
        this.toReading = toReading;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        view.dialOffset = Interpolation.lerp(toOffset, fromOffset, t, fromOffset);
        view.animTargetReading = Interpolation.lerp(toReading, fromReading, t, fromReading);
        view.updateReading();
        view.invalidate();
    }
}
