package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.DigitalMicrometerView;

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
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (selector) {
            case 1:
                // Zoom 1..6 about the focus point, which stays where it is on screen.
                ((DigitalCaliperView) owner).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            case 3:
                // Zoom 1..3 about the focus point, which stays where it is on screen.
                ((DigitalMicrometerView) owner).zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            case 2:
                // Zoom 1..3 about the focus point, which stays where it is on screen.
                ((DigitalComparatorView) owner).zoomAbout(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
