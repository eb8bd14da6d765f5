// Stand-in for AndroidX's OnBackPressedDispatcher: the last enabled callback handles back.
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class BackDispatcher {

    private final List<BackPressCallback> callbacks = new ArrayList<>();

    public void addCallback(Activity owner, BackPressCallback callback) {
        // The owner is ignored; AndroidX instead ties the callback to the owner's lifecycle.
        callbacks.add(callback);
    }

    /** Runs the last enabled callback; false when none is enabled, so the default back runs. */
    boolean dispatch() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackPressCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
