/*
 * One class serves both callback interfaces through a single invoke. The selector picks the action
 * on owner, which must be a CaliperActivity. Other selectors do nothing, and every path returns
 * null.
 */
package unnamed;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Callbacks of the caliper screen: 1 when a drag or key press ends, 2 when the demo finishes.
 */
public final class InteractionFinishedListener implements Callback, CompletionCallback {
    public final Object owner;
    public final int selector;

    public InteractionFinishedListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 1:
                ((CaliperActivity) owner).refreshLabels();
                return null;
            case 2:
                // The end of the demo opens the reading checker on a new piece.
                ((CaliperActivity) owner).showChecker();
                ((CaliperActivity) owner).refreshLabels();
                return null;
            default:
                return null;
        }
    }
}
