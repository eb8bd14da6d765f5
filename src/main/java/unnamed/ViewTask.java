package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bratelix.tavifom.CaliperActivity;

/**
 * Tasks run against a view: 8 sizes the caliper checker panel once the root has a width; 9 hides
 * a loading overlay (owner) before the view first draws.
 */
public final class ViewTask implements Runnable, ViewTreeObserver.OnPreDrawListener {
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

    @Override
    public boolean onPreDraw() {
        switch (selector) {
            case 9:
                ((View) owner).setVisibility(View.GONE);
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            default:
                return true;
        }
    }
}
