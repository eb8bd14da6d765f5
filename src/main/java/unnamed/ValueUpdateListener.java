/*
 * Animator update listener that dispatches on selector. Only selector 2 does work: it casts owner
 * to LegacyInstrumentView and writes its pan on each frame from the values captured at
 * construction.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.LegacyInstrumentView;

// An animated value of a view, one body per selector.
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object owner;

    private final float startX;

    private final float targetX;

    private final float startY;

    private final int selector;

    public ValueUpdateListener(Object owner, float startX, float targetX, float startY, int selector) {
        this.owner = owner;
        this.startX = startX;
        this.targetX = targetX;
        this.startY = startY;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (selector) {
            case 2: {
                // The horizontal pan eases to its target; the vertical pan stays.
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                float t = (Float) animation.getAnimatedValue();
                view.panX = Interpolation.lerp(targetX, startX, t, startX);
                view.panY = startY;
                // panX and panY are plain fields, so a redraw must be requested explicitly.
                view.invalidate();
                break;
            }
            // Other selectors leave the owner untouched.
            default:
        }
    }
}
