// Stand-in for AndroidX's WindowInsetsControllerCompat.Impl35 (API 35 and later).
package unnamed;

import android.view.Window;

public class Api35WindowController extends Api30WindowController {

    public Api35WindowController(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }
}
