/*
 * Serves the digital comparator activity's callbacks that take no argument. Selector 0 returns the
 * comparator's private preferences, and selectors 1 to 3 refresh the resolution and return null.
 */
package unnamed;

import android.content.Context;

import com.bratelix.tavifom.DigitalComparatorActivity;

/** The digital comparator screen's callbacks without an argument, one body per selector. */
public final class ComparatorHandler implements Callback {
    /** The comparator's own file: the caliper and micrometer store the same keys in theirs. */
    public static final String PREFERENCES = "digital_comparator";

    private final DigitalComparatorActivity owner;
    private final int selector;

    public ComparatorHandler(DigitalComparatorActivity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return owner.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            case 1: // the demo has ended
            case 2: // a D-pad step or a knob or probe release
            case 3: // ZERO
                owner.updateResolution();
                return null;
            // Unknown selectors do nothing and return null, the same result as the update cases.
            default:
                return null;
        }
    }
}
