/*
 * Sends gesture-detector callbacks to one of several instrument views. The selector fixes the type
 * that owner is cast to, so owner must be that view or the cast throws ClassCastException.
 * Selectors with no case return false and leave the event unconsumed.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.DigitalMicrometerView;
import com.bratelix.tavifom.LegacyInstrumentView;

// Taps on the drawn instruments, one body per selector.
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final Object owner;

    private final int selector;

    public GestureListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Only selector 5 reports the down as consumed; every other selector returns false here.
        switch (selector) {
            case 5:
                // NativeInstrumentView handles its gestures in onTouchEvent and only accepts the down.
                return true;
            default:
                return false;
        }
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
            case 4: {
                // Double tap zooms the legacy dial instruments in to 2x about the tap, or back out to 1x.
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                // For a legacy instrument without a dial, the double tap is left unconsumed.
                if (!view.isDialInstrument()) {
                    return false;
                }
                // Any zoom above 1.01 counts as zoomed in. So 2.0 animates back to 1.0, while 1.0
                // or 1.005 animates to 2.0. The animation runs over 250 ms about the tap point.
                view.animateZoomTo(view.zoom > 1.01f ? 1.0f : 2.0f, event.getX(), event.getY(), 250L);
                return true;
            }
            default:
                return false;
        }
    }
}
