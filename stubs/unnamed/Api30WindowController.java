// Stand-in for AndroidX's WindowInsetsControllerCompat.Impl30 (API 30 and later).
package unnamed;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public class Api30WindowController extends WindowController {

    public Api30WindowController(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }

    @Override
    public void hide(int types) {
        int platform = 0;
        if ((types & STATUS_BARS) != 0) platform |= WindowInsets.Type.statusBars();
        if ((types & NAVIGATION_BARS) != 0) platform |= WindowInsets.Type.navigationBars();
        if ((types & CAPTION_BAR) != 0) platform |= WindowInsets.Type.captionBar();
        if ((types & SYSTEM_OVERLAYS) != 0 && Build.VERSION.SDK_INT >= 34) {
            platform |= WindowInsets.Type.systemOverlays();
        }
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) controller.hide(platform);
    }

    @Override
    public void applyBarsBehavior() {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            // Always sets transient bars by swipe, whereas AndroidX's setSystemBarsBehavior
            // applies whichever behavior it is given.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
