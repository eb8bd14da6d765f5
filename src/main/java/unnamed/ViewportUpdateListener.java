package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/** Moves a view's zoom and offsets from start to target as an animation runs from 0 to 1. */
public final class ViewportUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object owner;
    public final float startZoom;
    public final float targetZoom;
    public final float startX;
    public final float targetX;
    public final float startY;
    public final float targetY;
    public final int selector;

    public ViewportUpdateListener(Object owner, float startZoom, float targetZoom, float startX, float targetX,
            float startY, float targetY, int selector) {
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
        float t = (Float) animation.getAnimatedValue();
        float zoom = startZoom + (targetZoom - startZoom) * t;
        float x = startX + (targetX - startX) * t;
        float y = startY + (targetY - startY) * t;
        switch (selector) {
            case 1: {
                DigitalCaliperView caliper = (DigitalCaliperView) owner;
                caliper.zoom = zoom;
                caliper.offsetX = x;
                caliper.offsetY = y;
                caliper.invalidate();
                break;
            }
            case 3: {
                DigitalMicrometerView micrometer = (DigitalMicrometerView) owner;
                micrometer.zoom = zoom;
                micrometer.offsetX = x;
                micrometer.offsetY = y;
                micrometer.invalidate();
                break;
            }
        }
    }
}
