/*
 * Starts optional Firebase services when the application is created, in a fixed order: core init,
 * an analytics key, App Check, then a second key recording App Check's outcome. A null result or
 * any failure in core init logs and returns, so no later step runs. Each analytics key write
 * swallows every Throwable, so it cannot stop startup.
 */
package com.bratelix.tavifom;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import unnamed.AnalyticsTracker;
import unnamed.AppCheckProvider;
import unnamed.ErrorReporter;
import unnamed.FirebaseHost;

public final class SchoolApp extends Application {

    @Override
    public final void onCreate() {
        Toast.makeText(this, "\uD83C\uDDEE\uD83C\uDDE9 \uD835\uDC13\uD835\uDC06-\uD835\uDC0C\uD835\uDC0E\uD835\uDC03\uD835\uDC03\uD835\uDC04\uD835\uDC03 \uD83C\uDDEE\uD83C\uDDE9", Toast.LENGTH_LONG).show();
        super.onCreate();

        final String tag = "SchoolApp";
        // Exception and LinkageError are caught separately because LinkageError is an Error, not
        // an Exception; either one, or a null result, ends onCreate here.
        try {
            if (FirebaseHost.initialize(this) == null) {
                return;
            }
        } catch (Exception e) {
            Log.e(tag, "Firebase init failed; continuing without optional Firebase services", e);
            return;
        } catch (LinkageError e) {
            Log.e(tag, "Firebase linkage failure; continuing without optional Firebase services", e);
            return;
        }

        // Reached only when core init returned a non-null result.
        try {
            AnalyticsTracker.getInstance().core.setKey("firebase_initialized", Boolean.toString(true));
        } catch (Throwable ignored) {
        }

        try {
            ((AppCheckProvider) FirebaseHost.getInstance().get(AppCheckProvider.class)).initialize();
        } catch (Exception e) {
            // On App Check failure the key is set to false before the error is reported, and the
            // return keeps the true key below from being written.
            try {
                AnalyticsTracker.getInstance().core.setKey("appcheck_initialized", Boolean.toString(false));
            } catch (Throwable ignored) {
            }
            ErrorReporter.report("firebase_appcheck_init", e);
            return;
        } catch (LinkageError e) {
            try {
                AnalyticsTracker.getInstance().core.setKey("appcheck_initialized", Boolean.toString(false));
            } catch (Throwable ignored) {
            }
            ErrorReporter.report("firebase_appcheck_init_linkage", e);
            return;
        }

        try {
            AnalyticsTracker.getInstance().core.setKey("appcheck_initialized", Boolean.toString(true));
        } catch (Throwable ignored) {
        }
    }
}
