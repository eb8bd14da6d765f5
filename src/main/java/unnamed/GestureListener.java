package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.DigitalMicrometerView;

// Taps on the drawn instruments, one body per selector.
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final Object owner;

    private final int selector;

    public GestureListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        switch (selector) {
            case 1:
                // Double tap fits the scene to the view, as ESC does.
                ((DigitalCaliperView) owner).zoomToFit();
                return true;
            case 3:
                // Double tap fits the scene to the view, as ESC does.
                ((DigitalMicrometerView) owner).fitToView();
                return true;
            case 2:
                // Double tap fits the scene to the view, as ESC does.
                ((DigitalComparatorView) owner).fitToView();
                return true;
            default:
                return false;
        }
    }
}
