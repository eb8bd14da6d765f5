// Stand-in for AndroidX's WindowInsetsControllerCompat.Impl20/Impl26 (before API 30): system UI flags.
package unnamed;

import android.view.View;
import android.view.Window;

@SuppressWarnings("deprecation")
public class LegacyWindowController extends WindowController {

    public LegacyWindowController(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }

    @Override
    public void hide(int types) {
        int flags = 0;
        if ((types & STATUS_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((types & NAVIGATION_BARS) != 0) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View view = window.getDecorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    @Override
    public void applyBarsBehavior() {
        View view = window.getDecorView();
        // Sets sticky immersive without clearing SYSTEM_UI_FLAG_IMMERSIVE, which AndroidX clears
        // for swipe-to-show behavior.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
