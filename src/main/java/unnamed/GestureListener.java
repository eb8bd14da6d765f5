package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalMicrometerView;

/**
 * Double tap on empty space (a viewport drag) toggles between the fitted view and a 2x zoom about
 * the tap. It acts on the second release, when the view still knows what that tap hit.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object owner;
    public final int selector;

    public GestureListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_UP) return false;
        switch (selector) {
            case 1: {
                DigitalCaliperView caliper = (DigitalCaliperView) owner;
                if (caliper.magnifierEnabled || caliper.dragTarget != DragTarget.VIEWPORT) return false;
                if (caliper.zoom > 1.01f) {
                    caliper.zoomToFit();
                } else {
                    caliper.zoomAt(2f, e.getX(), e.getY());
                }
                return true;
            }
            case 3: {
                DigitalMicrometerView micrometer = (DigitalMicrometerView) owner;
                if (micrometer.magnifierEnabled || micrometer.dragMode != DragTarget.VIEWPORT) return false;
                if (micrometer.zoom > 1.01f) {
                    micrometer.fitToView();
                } else {
                    micrometer.zoomAt(2f, e.getX(), e.getY());
                }
                return true;
            }
            default:
                return false;
        }
    }
}
