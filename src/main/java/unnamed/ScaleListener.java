package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Pinch zoom of the instrument views; the selector says which view.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final Object owner;
    public final int selector;

    public ScaleListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        switch (selector) {
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                return !view.magnifierEnabled && !view.gestureInProgress;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (selector) {
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                view.zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                view.maybeRefreshMagnifier();
                return true;
            }
            default:
                return false;
        }
    }
}
