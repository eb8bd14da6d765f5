// Stands in for Kotlin's checkNotNull / error() and android.util.Log as the compiled Kotlin code used them.
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void error(String message) {
        Log.e("tavifom", message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
