/*
 * Locks an instrument screen to sensor portrait or sensor landscape. It also sizes the screen's
 * root view to a centred frame of fixed aspect ratio inside the window. Because applyScale
 * measures the window in the orientation it is given, it can run before the lock has turned the
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** Orientation lock and frame of the instrument screens. */
public final class DisplayScaling {
    private DisplayScaling() {
    }

    public static void lockOrientation(Activity activity, ScreenOrientation orientation) {
        // Anything other than PORTRAIT, null included, locks to sensor landscape.
        activity.setRequestedOrientation(orientation == ScreenOrientation.PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Frame ratio is the drawing's width over its height. The root gets the largest frame of that
     * ratio that fits the window, centred, with the window's background around it. The window is
     * measured in the given orientation (long side across for landscape), as the lock may not have
     * turned it yet.
     */
    public static void applyScale(float frameRatio, Activity activity, ScreenOrientation orientation, View root) {
        Point size = new Point();
        // API 30 and later read the current window bounds; older releases read the display's real
        // size, which includes the system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            size.set(bounds.width(), bounds.height());
        } else {
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        }
        boolean landscape = orientation == ScreenOrientation.LANDSCAPE;
        int windowWidth = landscape ? Math.max(size.x, size.y) : Math.min(size.x, size.y);
        int windowHeight = landscape ? Math.min(size.x, size.y) : Math.max(size.x, size.y);
        // For example, a landscape window of 2400×1080 at ratio 2.0 gives width = min(2400, 2160)
        // = 2160 and height = min(1080, 1080) = 1080.
        int width = Math.min(windowWidth, Math.round(windowHeight * frameRatio));
        int height = Math.min(windowHeight, Math.round(width / frameRatio));
        // These are FrameLayout params, so the root is laid out as the child of a FrameLayout.
        root.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
