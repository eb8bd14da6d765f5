/*
 * Fits a panel inside the window's system-bar and cutout insets plus a fixed margin. fit does the
 * one-time work: it shrinks the listed text on short screens and converts the margin to pixels. It
 * then applies the margins at once and registers the listener on the root, so apply runs again on
 * every later layout, for example after rotation or once insets arrive.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Insets;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps a panel inside the system bars and display cutout plus a margin, re-applied on every
 * layout of the root. On screens under 360 dp tall the listed views' text shrinks to 85%. It
 * does not touch the root's own insets listener.
 */
public final class AdaptiveLayout implements View.OnLayoutChangeListener {
    public final View panel;
    public final int marginPx;

    private AdaptiveLayout(View panel, int marginPx) {
        this.panel = panel;
        this.marginPx = marginPx;
    }

    public static void fit(Activity activity, View root, View panel, List<? extends View> fitViews,
            List<? extends View> others, int marginDp) {
        // Checked only here, so text shrinks once per fit call, e.g. 20 px becomes 17 px; views
        // that are not TextViews are skipped.
        if (activity.getResources().getConfiguration().screenHeightDp < 360) {
            for (View view : fitViews) {
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    // getTextSize is in pixels, hence the pixel unit when setting it back.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * 0.85f);
                }
            }
        }
        AdaptiveLayout listener = new AdaptiveLayout(panel,
                (int) (marginDp * activity.getResources().getDisplayMetrics().density));
        // Run now because the listener only fires on later layouts.
        listener.apply(root);
        root.addOnLayoutChangeListener(listener);
    }

    @Override
    public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        apply(root);
    }

    private void apply(View root) {
        // A panel whose parent gives no margin params is left as it is.
        if (!(panel.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        WindowInsets windowInsets = root.getRootWindowInsets();
        // Before the root is attached there are no insets, so the panel gets only the margin.
        Insets insets = windowInsets == null ? Insets.NONE
                : windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        int l = insets.left + marginPx;
        int t = insets.top + marginPx;
        int r = insets.right + marginPx;
        int b = insets.bottom + marginPx;
        // Setting the params requests another layout, which calls this again; comparing first
        // keeps that from repeating forever.
        if (params.leftMargin != l || params.topMargin != t || params.rightMargin != r || params.bottomMargin != b) {
            params.setMargins(l, t, r, b);
            panel.setLayoutParams(params);
        }
    }
}
