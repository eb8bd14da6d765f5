/*
 * Routes piece state changes to the screen picked by the selector, casting owner to that screen's
 * activity; it always returns null.
 */
package unnamed;

import android.view.View;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.DigitalMicrometerActivity;

/** A screen's callback for the piece state (held, lifting, block size). */
public final class PieceStateListener implements PieceStateCallback {
    private final int selector;
    /**
     * Its type must match the selector: CaliperActivity for 1, DigitalCaliperActivity for 5 and
     * DigitalMicrometerActivity for 7.
     */
    private final Object owner;

    public PieceStateListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object held, Object lifting, Object blockMm) {
        switch (selector) {
            case 1:
                ((CaliperActivity) owner).refreshLabels();
                break;
            case 5: {
                // DigitalCaliperActivity: the piece has left the stage, so the reading checker has
                // nothing left to check.
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                // held must be a Boolean because it is unboxed here. The checker resets only when
                // held is false and the panel is showing.
                if (!(Boolean) held && activity.checkerPanel.getVisibility() == View.VISIBLE) {
                    activity.resetChecker();
                }
                break;
            }
            case 7:
                ((DigitalMicrometerActivity) owner).updateResolutionText();
                break;
            case 6:
                // DigitalComparatorActivity: the block state shows in the drawing only.
                break;
        }
        // Selector 6, and any selector not listed, reaches here with nothing done.
        return null;
    }
}
