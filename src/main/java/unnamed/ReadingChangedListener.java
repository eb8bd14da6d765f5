/*
 * Serves as both the reading listener and the demo result callback for a screen. Only selector 0,
 * a CaliperActivity, reacts, by refreshing its labels, and every call returns null.
 */
package unnamed;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Reading listeners; the selector says which screen.
 */
public final class ReadingChangedListener implements ReadingListener, ResultCallback {
    public final Object owner;
    public final int selector;

    public ReadingChangedListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object reading, Object current) {
        switch (selector) {
            case 0:
                ((CaliperActivity) owner).refreshLabels();
                return null;
            default:
                return null;
        }
    }

    // The demo's final reading.
    @Override
    public Object invoke(Object reading) {
        // Passes the final reading as both arguments, so a demo's end is handled like a live
        // change.
        return invoke(reading, reading);
    }
}
