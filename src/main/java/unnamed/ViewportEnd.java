/*
 * Finishes a viewport animation on a NativeInstrumentView: the listener carries the target zoom
 * and offsets, plus a state object it shares with its own cancel callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * End of a native view viewport animation (1): a completed animation applies its target; either
 * way the animator slot is freed and the snapshot dropped.
 */
public final class ViewportEnd extends AnimatorListenerAdapter {
    public final ViewportAnimationState state;
    public final NativeInstrumentView view;
    public final float zoom;
    public final float x;
    public final float y;
    public final int selector;

    public ViewportEnd(ViewportAnimationState state, NativeInstrumentView view, float zoom, float x, float y, int selector) {
        this.state = state;
        this.view = view;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.selector = selector;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Android calls onAnimationCancel before onAnimationEnd, so the flag is already set when
        // the end callback reads it.
        state.cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (selector != 1) {
            return;
        }
        NativeInstrumentView view = this.view;
        if (!state.cancelled) {
            view.zoomScale = zoom;
            view.offsetX = x;
            view.offsetY = y;
        }
        // Clears the slot only while it still holds this animator, so a newer animation started in
        // the meantime keeps its reference.
        if (view.viewportAnimator == animator) {
            view.viewportAnimator = null;
        }
        NativeInstrumentView.endViewportBitmapAnimation(view);
        view.recycleViewportBitmap();
        // Runs after the offsets are written, so the saved state is the target, or the point where
        // a cancelled animation stopped.
        view.saveGestureState();
        view.invalidate();
    }
}
