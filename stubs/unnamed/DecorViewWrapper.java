// Stand-in for AndroidX's SoftwareKeyboardControllerCompat: holds the decor view for the window controllers.
package unnamed;

import android.view.View;

public class DecorViewWrapper {

    final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
