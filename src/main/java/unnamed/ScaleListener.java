package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/** Pinch zoom about the pinch focus. */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final Object view;
    private final int selector;

    public ScaleListener(Object view, int selector) {
        this.view = view;
        this.selector = selector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (selector) {
            case 1:
                ((DigitalCaliperView) view).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            case 3:
                ((DigitalMicrometerView) view).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            default:
                return false;
        }
    }
}
