/*
 * Registers itself on the instrument's view tree. On each layout pass it measures the panel
 * against the instrument from their window locations. It calls fn only when the rectangle differs
 * from the last one sent, so unmoved layouts cost nothing.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells the instrument where a panel covers it: after each layout the panel's bounds, in the
 * instrument's coordinates, go to fn while the panel is shown; an empty rectangle once it hides.
 */
public final class InputFocusHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View instrument;
    public final View panel;
    public final BoundMethodReference fn;
    /**
     * Last rectangle sent; null means none has been sent since the panel was last hidden.
     */
    public RectF lastBounds;

    private InputFocusHelper(View instrument, View panel, BoundMethodReference fn) {
        this.instrument = instrument;
        this.panel = panel;
        this.fn = fn;
    }

    public static void bindPanelFocus(View instrument, View panel, BoundMethodReference fn) {
        instrument.getViewTreeObserver().addOnGlobalLayoutListener(new InputFocusHelper(instrument, panel, fn));
    }

    @Override
    public void onGlobalLayout() {
        // A zero width counts as not yet laid out and is handled like a hidden panel.
        if (panel.isShown() && panel.getWidth() > 0) {
            int[] instrumentOrigin = new int[2];
            int[] panelOrigin = new int[2];
            instrument.getLocationInWindow(instrumentOrigin);
            panel.getLocationInWindow(panelOrigin);
            // Example: instrument at (0, 100) and panel at (20, 400) with size 300x200 give (20,
            // 300, 320, 500).
            float left = panelOrigin[0] - instrumentOrigin[0];
            float top = panelOrigin[1] - instrumentOrigin[1];
            RectF bounds = new RectF(left, top, left + panel.getWidth(), top + panel.getHeight());
            if (!bounds.equals(lastBounds)) {
                lastBounds = bounds;
                fn.invoke(bounds);
            }
        } else if (lastBounds != null) {
            lastBounds = null;
            fn.invoke(new RectF());
        }
    }
}
