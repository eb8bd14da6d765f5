package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Orientation lock of the screens. */
public final class DisplayScaling {

    private DisplayScaling() {
    }

    public static void lockOrientation(Activity activity, ScreenOrientation orientation) {
        activity.setRequestedOrientation(orientation == ScreenOrientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
