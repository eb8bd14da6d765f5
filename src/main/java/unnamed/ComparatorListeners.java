/*
 * Handles the comparator's one-argument callbacks: only a unit change (selector 1) acts, by saving
 * the preferences, and the passed value is never read.
 */
package unnamed;

import com.bratelix.tavifom.DigitalComparatorActivity;

/** The digital comparator screen's callbacks with one argument, one body per selector. */
public final class ComparatorListeners implements ValueCallback {
    private final DigitalComparatorActivity owner;
    private final int selector;

    public ComparatorListeners(DigitalComparatorActivity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object value) {
        switch (selector) {
            case 1:
                // A new unit is stored at once.
                owner.savePreferences();
                break;
            default:
                // 0 (the reading, sent on every frame) and 2 (power): the comparator shows both on
                // its own display only.
                break;
        }
        // Every selector returns null, so callers get no result from this callback.
        return null;
    }
}
