package unnamed;

import android.view.View;

import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.DigitalMicrometerActivity;

/**
 * Hears (snapped, contact, reading) whenever the workpiece changes state; the selector says
 * which screen.
 */
public final class PieceStateListener implements PieceStateCallback {
    public final int selector;
    public final Object owner;

    public PieceStateListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public Object invoke(Boolean snapped, Boolean contact, Float reading) {
        switch (selector) {
            case 5: {
                // The piece has left the stage: the reading checker has nothing left to check.
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                if (!snapped && activity.checkerPanel.getVisibility() == View.VISIBLE) {
                    activity.resetChecker();
                }
                return null;
            }
            case 7:
                ((DigitalMicrometerActivity) owner).updateResolutionText();
                return null;
            default:
                return null;
        }
    }
}
