package unnamed;

import android.view.View;

import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.DigitalMicrometerActivity;

/** A screen's callback for the piece state (selected or seated, contact, true size). */
public final class PieceStateListener implements PieceStateCallback {
    private final int selector;
    private final Object owner;

    public PieceStateListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object selected, Object contact, Object reading) {
        switch (selector) {
            case 5: {
                // The piece has left the stage: the reading checker has nothing left to check.
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                if (!(Boolean) selected && activity.checkerPanel.getVisibility() == View.VISIBLE) {
                    activity.resetChecker();
                }
                break;
            }
            case 7:
                ((DigitalMicrometerActivity) owner).updateResolutionText();
                break;
        }
        return null;
    }
}
