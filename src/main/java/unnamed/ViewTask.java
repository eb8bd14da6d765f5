/*
 * Runs one of two deferred layout steps, chosen by a selector number, with the root view and its
 * owning activity captured when the task is built. Posting it to the root delays the work until
 * after a layout pass, when the root's width is known. A selector with no body does nothing.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.DigitalCaliperActivity;

/**
 * Tasks posted to a view: 8 sizes the caliper checker panel once the root has a width; 18 sizes
 * the digital caliper's checker panel once the root has a width.
 */
public final class ViewTask implements Runnable {
    /**
     * Picks the body that run executes; owner must be the activity class that this body casts to,
     * or run throws ClassCastException.
     */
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
            case 18: {
                // The checker panel is at most 336 dp wide, never wider than the root less 16 dp and
                // never below 1 px, at the bottom end. Its parent is a FrameLayout.
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                // Before the root is laid out its width is 0, and the panel then keeps its current
                // layout params.
                if (root.getWidth() <= 0) return;
                // With toPx(336) = 1008 and toPx(16) = 48, a 1080 px root gives min(1008, 1032) =
                // 1008, while a 40 px root gives max(1, -8) = 1.
                int width = Math.max(1, Math.min(activity.toPx(336), root.getWidth() - activity.toPx(16)));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.checkerPanel.getLayoutParams();
                params.width = width;
                params.gravity = Gravity.BOTTOM | Gravity.END;
                activity.checkerPanel.setLayoutParams(params);
                return;
            }
            default:
                return;
        }
    }
}
