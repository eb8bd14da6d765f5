/*
 * Drives a zoom-and-pan animation for one of five instrument views. On each animator frame it
 * reads the animated fraction and derives the zoom and both offsets from their start and target
 * values with Interpolation.lerp. It writes these straight into the view's public fields and then
 * asks for a redraw. The selector fixes both the class that owner is cast to and which fields
 * receive the x and y values.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.DigitalMicrometerView;
import com.bratelix.tavifom.LegacyInstrumentView;
import com.bratelix.tavifom.NativeInstrumentView;

// Animated zoom and pan, one body per selector.
public final class ViewportUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Cast in onAnimationUpdate to the view class that the selector names; a mismatched pair
     * throws ClassCastException on the first frame.
     */
    private final Object owner;

    private final float startZoom;

    private final float targetZoom;

    private final float startX;

    private final float targetX;

    private final float startY;

    private final float targetY;

    private final int selector;

    public ViewportUpdateListener(Object owner, float startZoom, float targetZoom, float startX, float targetX, float startY, float targetY, int selector) {
        this.owner = owner;
        this.startZoom = startZoom;
        this.targetZoom = targetZoom;
        this.startX = startX;
        this.targetX = targetX;
        this.startY = startY;
        this.targetY = targetY;
        this.selector = selector;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (selector) {
            case 1: {
                DigitalCaliperView view = (DigitalCaliperView) owner;
                // The animated value is cast to Float, so the animator must animate floats; an int
                // animator would fail here on every frame.
                float t = (Float) animation.getAnimatedValue();
                view.zoom = Interpolation.lerp(targetZoom, startZoom, t, startZoom);
                view.offsetX = Interpolation.lerp(targetX, startX, t, startX);
                view.offsetY = Interpolation.lerp(targetY, startY, t, startY);
                view.invalidate();
                break;
            }
            case 3: {
                DigitalMicrometerView view = (DigitalMicrometerView) owner;
                float t = (Float) animation.getAnimatedValue();
                view.zoom = Interpolation.lerp(targetZoom, startZoom, t, startZoom);
                view.offsetX = Interpolation.lerp(targetX, startX, t, startX);
                view.offsetY = Interpolation.lerp(targetY, startY, t, startY);
                view.invalidate();
                break;
            }
            case 2: {
                DigitalComparatorView view = (DigitalComparatorView) owner;
                float t = (Float) animation.getAnimatedValue();
                view.zoom = Interpolation.lerp(targetZoom, startZoom, t, startZoom);
                // The comparator and legacy views keep their pan in panX and panY, so the x and y
                // values go there instead of into offsetX and offsetY.
                view.panX = Interpolation.lerp(targetX, startX, t, startX);
                view.panY = Interpolation.lerp(targetY, startY, t, startY);
                view.invalidate();
                break;
            }
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                float t = (Float) animation.getAnimatedValue();
                view.zoomScale = Interpolation.lerp(targetZoom, startZoom, t, startZoom);
                view.offsetX = Interpolation.lerp(targetX, startX, t, startX);
                view.offsetY = Interpolation.lerp(targetY, startY, t, startY);
                // Unlike the other bodies, this one schedules the redraw for the next animation
                // frame instead of invalidating at once.
                view.postInvalidateOnAnimation();
                break;
            }
            case 4: {
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                float t = (Float) animation.getAnimatedValue();
                view.zoom = Interpolation.lerp(targetZoom, startZoom, t, startZoom);
                view.panX = Interpolation.lerp(targetX, startX, t, startX);
                view.panY = Interpolation.lerp(targetY, startY, t, startY);
                view.invalidate();
                break;
            }
            // Any other selector leaves the view untouched, so the animation runs without visible
            // effect.
            default:
        }
    }
}
