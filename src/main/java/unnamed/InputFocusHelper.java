package unnamed;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public final class InputFocusHelper {
    private InputFocusHelper() {
    }

    /**
     * After each layout, hands the panel's rect in the instrument's coordinates to focus when it
     * changes: the rect while the panel is shown, null once it is hidden.
     */
    public static void bindPanelFocus(final View instrument, final View panel, final ValueCallback focus) {
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private RectF last;

            @Override
            public void onGlobalLayout() {
                RectF rect = null;
                if (panel.getVisibility() == View.VISIBLE && panel.getWidth() > 0 && panel.getHeight() > 0) {
                    int[] panelAt = new int[2];
                    int[] instrumentAt = new int[2];
                    panel.getLocationInWindow(panelAt);
                    instrument.getLocationInWindow(instrumentAt);
                    float left = panelAt[0] - instrumentAt[0];
                    float top = panelAt[1] - instrumentAt[1];
                    rect = new RectF(left, top, left + panel.getWidth(), top + panel.getHeight());
                }
                if (rect == null ? last == null : rect.equals(last)) return;
                last = rect;
                focus.invoke(rect);
            }
        });
    }
}
