package unnamed;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Hears (snapped, contact, reading) whenever the workpiece changes state; the selector says
 * which screen.
 */
public final class PieceStateListener {
    public final int selector;
    public final Object owner;

    public PieceStateListener(int selector, Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    public Object invoke(Boolean snapped, Boolean contact, Float reading) {
        switch (selector) {
            case 1:
                ((CaliperActivity) owner).refreshLabels();
                return null;
            default:
                return null;
        }
    }
}
