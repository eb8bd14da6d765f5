// Stand-in for AndroidX's WindowInsetsControllerCompat: hides system bars and sets how they come back.
package unnamed;

import android.view.Window;

public abstract class WindowController {

    /** The compat type bits: status bars 1, navigation bars 2, caption bar 4, system overlays 512. */
    static final int STATUS_BARS = 1;
    static final int NAVIGATION_BARS = 2;
    static final int CAPTION_BAR = 4;
    static final int SYSTEM_OVERLAYS = 512;

    final Window window;
    final DecorViewWrapper decor;

    WindowController(Window window, DecorViewWrapper decor) {
        this.window = window;
        this.decor = decor;
    }

    public abstract void hide(int types);

    /** Bars hidden by {@link #hide} come back for a while on a swipe from the edge. */
    public abstract void applyBarsBehavior();
}
