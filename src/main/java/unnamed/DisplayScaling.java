package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/** Orientation lock and frame of the instrument screens. */
public final class DisplayScaling {
    private DisplayScaling() {
    }

    public static void lockOrientation(Activity activity, ScreenOrientation orientation) {
        activity.setRequestedOrientation(orientation == ScreenOrientation.PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Frame ratio is the drawing's width over its height. The instrument views fit their drawing
     * themselves, so the root is left to fill the window.
     */
    public static void applyScale(float frameRatio, Activity activity, ScreenOrientation orientation, View root) {
    }
}
