/*
 * Handles pinch zoom for five instrument views, choosing the behaviour by selector and casting
 * owner to the matching view. onScaleBegin decides whether a pinch may start, onScale applies each
 * step about the pinch focus, and onScaleEnd lets the legacy view swallow the rest of the gesture.
 * Every handled onScale returns true, so Android measures the next scale factor from this event
 * and the zoom builds up step by step.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.DigitalComparatorView;
import com.bratelix.tavifom.DigitalMicrometerView;
import com.bratelix.tavifom.LegacyInstrumentView;
import com.bratelix.tavifom.NativeInstrumentView;

// Pinch zoom of the drawn instruments, one body per selector.
public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Its type must match the selector: 1 DigitalCaliperView, 2 DigitalComparatorView, 3
     * DigitalMicrometerView, 4 LegacyInstrumentView and 5 NativeInstrumentView.
     */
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
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                // A pinch can't start while the magnifier is on or during another gesture.
                return !view.magnifierEnabled && !view.gestureInProgress;
            }
            case 4: {
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                if (!view.isDialInstrument()) {
                    return false;
                }
                if (view.zoomAnimator != null) {
                    // Stops a running zoom animation so it doesn't fight the pinch.
                    view.zoomAnimator.cancel();
                }
                return true;
            }
            default:
                // Unknown selectors refuse the pinch.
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
            case 5: {
                NativeInstrumentView view = (NativeInstrumentView) owner;
                view.zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                view.maybeRefreshMagnifier();
                return true;
            }
            case 4: {
                // Zoom 1..3 about the focus point, which stays where it is on screen.
                LegacyInstrumentView view = (LegacyInstrumentView) owner;
                float scale = view.getScale();
                float oldScale = view.zoom * scale;
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // The screen position of the drawing's origin at the old scale.
                float originX = view.centeredX(oldScale) + view.panX;
                float originY = view.centeredY(oldScale) + view.panY;
                float newZoom = MathClamp.clamp(view.zoom * detector.getScaleFactor(), 1.0f, 3.0f);
                float newScale = newZoom * scale;
                // Keeps the content point under the focus fixed. With scale 1, zoom going from 1
                // to 2, focus 100, origin 0 and centeredX(2) = 0, panX becomes −100, and the point
                // at 100 maps to −100 + 2·100 = 100.
                view.panX = focusX - (focusX - originX) / oldScale * newScale - view.centeredX(newScale);
                view.panY = focusY - (focusY - originY) / oldScale * newScale - view.centeredY(newScale);
                view.zoom = newZoom;
                // Clamping can shift the pan, so near the edges the focus point may drift.
                view.clampPan();
                view.invalidate();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        switch (selector) {
            case 4:
                // The rest of the gesture is swallowed, so lifting one finger cannot start a drag.
                ((LegacyInstrumentView) owner).pinchPending = true;
                break;
            default:
        }
    }
}
