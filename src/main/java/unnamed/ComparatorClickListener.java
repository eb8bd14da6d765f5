/*
 * Dispatches the digital comparator screen's buttons by a selector fixed at construction: 0 starts
 * a new piece, 1 returns the stylus and 2 toggles the magnifier. Each click reads the owner's
 * current instrument view.
 */
package unnamed;

import android.view.View;

import com.bratelix.tavifom.DigitalComparatorActivity;
import com.bratelix.tavifom.DigitalComparatorView;

/** The digital comparator screen's buttons, one body per selector. */
public final class ComparatorClickListener implements View.OnClickListener {
    private final DigitalComparatorActivity owner;
    private final int selector;

    public ComparatorClickListener(DigitalComparatorActivity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void onClick(View button) {
        DigitalComparatorView view = owner.instrumentView;
        switch (selector) {
            case 0:
                // New piece. A running demo is stopped first; its end listener frees the touches.
                if (view.pieceAnimator != null) {
                    view.pieceAnimator.cancel();
                }
                view.resetState();
                // The resolution is refreshed after the reset, so the display matches the new
                // state.
                owner.updateResolution();
                break;
            case 1:
                // The handler's selector 1 makes it update the owner's resolution when invoked.
                view.returnStylus(new ComparatorHandler(owner, 1));
                break;
            case 2:
                view.setMagnifierEnabled(!view.getMagnifierEnabled());
                break;
            default:
        }
    }
}
