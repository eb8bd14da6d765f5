/*
 * Moves a shared rect on each animation frame by interpolating between two fixed rects with the
 * animated value, then redraws the owning view. The selector only picks which view's lerpRect
 * helper is used. The rect is changed in place, so the view draws it without being handed a new
 * one.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;

import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.LegacyInstrumentView;

// A bar or block sliding between two rects, one body per selector.
public final class MoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Must be a View for every handled selector, because it is cast on each frame.
     */
    private final Object owner;

    private final RectF rect;

    private final RectF from;

    private final RectF to;

    private final int selector;

    public MoveUpdateListener(Object owner, RectF rect, RectF from, RectF to, int selector) {
        this.owner = owner;
        this.rect = rect;
        this.from = from;
        this.to = to;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (selector) {
            case 0:
            case 1:
                // The legacy view: 0 an external comparator bar, 1 a block of the indicator stand.
                LegacyInstrumentView.lerpRect(rect, from, to, (Float) animation.getAnimatedValue());
                ((View) owner).invalidate();
                break;
            case 2:
                // A block of the digital comparator going back to its stand.
                DigitalComparatorView.lerpRect(rect, from, to, (Float) animation.getAnimatedValue());
                ((View) owner).invalidate();
                break;
            // Any other selector leaves the rect and the view untouched.
            default:
        }
    }
}
