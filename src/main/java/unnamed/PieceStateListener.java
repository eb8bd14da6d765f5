package unnamed;

import com.bratelix.tavifom.CaliperActivity;

/** A screen's callback for the piece state (held, lifting, block size). */
public final class PieceStateListener implements PieceStateCallback {
    private final int selector;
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
            case 6:
                // DigitalComparatorActivity: the block state shows in the drawing only.
                break;
        }
        return null;
    }
}
