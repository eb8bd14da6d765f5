package unnamed;

import android.animation.ValueAnimator;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Frames of a viewport animation (0→1) from the start to the target zoom and offsets; the
 * selector says which view.
 */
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
    public void onAnimationUpdate(ValueAnimator animator) {
        float t = (Float) animator.getAnimatedValue();
        switch (selector) {
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                view.zoomScale = startZoom + (targetZoom - startZoom) * t;
                view.offsetX = startX + (targetX - startX) * t;
                view.offsetY = startY + (targetY - startY) * t;
                view.postInvalidateOnAnimation();
                return;
            }
            default:
                return;
        }
    }
}
