package unnamed;

import android.view.View;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Tasks posted to a view: 8 sizes the caliper checker panel once the root has a width.
 */
public final class ViewTask implements Runnable {
    public final int selector;
    public final View root;
    public final Object owner;

    public ViewTask(int selector, View root, Object owner) {
        this.selector = selector;
        this.root = root;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (selector) {
            case 8:
                CaliperActivity.layoutCheckerPanel(root, (CaliperActivity) owner);
                return;
            default:
                return;
        }
    }
}
