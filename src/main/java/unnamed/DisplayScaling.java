package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

public final class DisplayScaling {
    private DisplayScaling() {
    }

    public static void lockOrientation(Activity activity, ScreenOrientation orientation) {
        activity.setRequestedOrientation(orientation == ScreenOrientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * The root holds an instrument canvas of the given width:height ratio. The digital views fit and
     * centre their canvas themselves, so their roots need no change here.
     */
    public static void applyScale(float ratio, Activity activity, ScreenOrientation orientation, View root) {
    }
}
