// Stand-in for AndroidX's ViewCompat.setOnApplyWindowInsetsListener.
package unnamed;

import android.view.View;

public final class ViewInsets {

    private ViewInsets() {
    }

    /**
     * Installs the platform listener as is, with no WindowInsetsCompat wrapping.
     */
    public static void setListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
