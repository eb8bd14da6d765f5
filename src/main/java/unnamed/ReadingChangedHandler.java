/*
 * Forwards both reading changes and finished touch interactions to the legacy screen's refreshUi,
 * casting owner each time. Other selectors do nothing, and invoke always returns null.
 */
package unnamed;

import com.bratelix.tavifom.LegacyInstrumentActivity;

// The instrument's reading changed (0) or a touch interaction finished (1): the screen's text follows.
public final class ReadingChangedHandler implements Callback {
    /**
     * Must be a LegacyInstrumentActivity for selectors 0 and 1.
     */
    private final Object owner;

    private final int selector;

    public ReadingChangedHandler(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
            case 1:
                ((LegacyInstrumentActivity) owner).refreshUi();
                break;
            default:
        }
        return null;
    }
}
