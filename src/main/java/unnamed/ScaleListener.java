package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/** Pinch zoom about the pinch focus. */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final Object owner;
    public final int selector;

    public ScaleListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (selector) {
            case 1:
                ((DigitalCaliperView) owner).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            case 3:
                ((DigitalMicrometerView) owner).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            default:
                return false;
        }
    }
}
