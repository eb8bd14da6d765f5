package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector listeners of the instrument views; the selector says which view. The native
 * view (5) handles its gestures in onTouchEvent and only accepts the down event here.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object owner;
    public final int selector;

    public GestureListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        switch (selector) {
            case 5:
                return true;
            default:
                return false;
        }
    }
}
