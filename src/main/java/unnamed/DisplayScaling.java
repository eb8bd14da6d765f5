package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/** Orientation lock of the screens. */
public final class DisplayScaling {

    private DisplayScaling() {
    }

    public static void lockOrientation(Activity activity, ScreenOrientation orientation) {
        activity.setRequestedOrientation(orientation == ScreenOrientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * ratio is the width:height of the instrument scene. The instrument view fits the scene into
     * itself, so the root only needs the orientation the scene was laid out for.
     */
    public static void applyScale(float ratio, Activity activity, ScreenOrientation orientation, View root) {
        lockOrientation(activity, orientation);
    }
}
