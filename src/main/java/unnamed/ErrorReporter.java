/*
 * Logs a warning with the tag and the stack trace, then records the tag under the analytics core's
 * last_error key.
 */
package unnamed;

import android.util.Log;

/**
 * Reports a non-fatal failure under a tag. It never throws: it is called from catch blocks of the
 * application's start.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String tag, Throwable error) {
        // Any throwable from logging or analytics is swallowed, so report returns normally.
        try {
            Log.w("ErrorReporter", tag, error);
            AnalyticsTracker.getInstance().core.setKey("last_error", tag);
        } catch (Throwable ignored) {
        }
    }
}
