package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.NativeInstrumentView;

// Pinch zoom of the drawn instruments, one body per selector.
public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    private final Object owner;

    private final int selector;

    public ScaleListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        switch (selector) {
            case 2:
                return true;
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                return !view.magnifierEnabled && !view.gestureInProgress;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (selector) {
            case 2:
                // Zoom 1..3 about the focus point, which stays where it is on screen.
                ((DigitalComparatorView) owner).zoomAbout(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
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

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
