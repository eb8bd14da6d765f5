package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

public final class AdaptiveLayout {
    private AdaptiveLayout() {
    }

    /** Gives the panel a padding of dp on each side. */
    public static void fit(Activity activity, View root, View panel, List<? extends View> items,
            List<? extends View> companions, int dp) {
        int px = (int) (dp * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(px, px, px, px);
    }
}
