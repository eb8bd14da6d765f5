package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

public final class AdaptiveLayout {
    private AdaptiveLayout() {
    }

    // Pads the panel by the margin on every side.
    public static void fit(Activity activity, View root, View panel, List<? extends View> fitViews, List<? extends View> others, int marginDp) {
        int margin = (int) (marginDp * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(margin, margin, margin, margin);
    }
}
