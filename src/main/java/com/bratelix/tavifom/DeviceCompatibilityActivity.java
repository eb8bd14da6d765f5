/*
 * Decides at launch whether the app may open MainActivity on this device, and if not, shows a
 * warning screen built entirely in code. onCreate asks evaluateDeviceCompatibility for a
 * CompatibilityResult. That method reuses a status cached in private SharedPreferences while the
 * stored build signature matches ConfigProvider.currentSignature(); otherwise it runs
 * findCompatibilityReason, stores the verdict and reports it to AnalyticsTracker.
 * findCompatibilityReason runs platform, device, graphics, memory, ABI and touch checks in a fixed
 * order and returns the first failing reason string, or null. showCompatibilityWarning maps that
 * string to a message and offers a Close button and, for every reason but one, a Continue anyway
 * button.
 */
package com.bratelix.tavifom;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.BackPressCallback;
import unnamed.AnalyticsTracker;
import unnamed.TextMatcher;
import unnamed.ConfigProvider;
import unnamed.DialogClickListener;
import unnamed.CompatibilityResult;
import unnamed.TextSearch;
import unnamed.BaseActivity;

public final class DeviceCompatibilityActivity extends BaseActivity {

    /**
     * API level of Android 14. It is compared with Build.VERSION.SDK_INT as a lower bound for the
     * reflection check and as an exact match for the single-build check.
     */
    private static final int ANDROID_14 = 34;

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower 16,
     * so this value means 2.0. A device reporting 0x00030000 (3.0) passes the comparison below.
     */
    private static final int OPENGL_ES_2_0 = 0x00020000;

    /**
     * 512 MiB, which is 536,870,912 bytes, compared against ActivityManager.MemoryInfo.totalMem.
     */
    private static final long MINIMUM_PHYSICAL_MEMORY_BYTES = 512L * 1024L * 1024L;



    /**
     * Private preferences file holding the build signature, the cached status, the reason and the
     * accepted-risk signature.
     */
    private static final String PREFERENCES_NAME =
            "device_compatibility_gate";

    /**
     * Key for the signature the cached status belongs to; when it differs from the current
     * signature, every cached entry is discarded.
     */
    private static final String PREFERENCE_BUILD_SIGNATURE =
            "build_signature";

    private static final String PREFERENCE_STATUS = "status";



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher intent arriving on top of an existing task: the task is already running.
        if (!isTaskRoot() && ConfigProvider.matches(getIntent().getAction(), Intent.ACTION_MAIN)
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // Returning straight after finish keeps this duplicate instance from registering back
            // handling, running the checks or starting MainActivity.
            finish();
            return;
        }

        getBackDispatcher().addCallback(this, new BackPressCallback(3, this));



        CompatibilityResult result =
                evaluateDeviceCompatibility();



        // The warning is skipped either when the device passed, or when it failed earlier under
        // the same build and the stored accepted-risk signature matches. acceptedRisk can only be
        // true on the cached path, because a fresh evaluation always passes false.
        if (result.compatible || result.acceptedRisk) {

            startActivity(new Intent(this, MainActivity.class));

            // Finishing removes this gate from the back stack, so pressing back in MainActivity
            // does not land here.
            finish();

            return;

        }



        // Reached only for an incompatible result without accepted risk; the activity stays open
        // with the warning as its only content.
        showCompatibilityWarning(result);

    }



    /**
     * Four cases. If the stored signature does not match, the entries are cleared and the checks
     * run. For the same build with status "compatible", it returns (true, null, true, false)
     * without rechecking. For the same build with "incompatible", it returns the stored reason
     * plus whether the accepted signature matches. For the same build with no status or any other
     * status, the checks run. The third constructor argument is true only on the two cached
     * returns.
     */
    private CompatibilityResult evaluateDeviceCompatibility() {

        SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        String currentBuildSignature =
                ConfigProvider.currentSignature();

        boolean sameBuild =
                ConfigProvider.matches(
                        preferences.getString(
                                PREFERENCE_BUILD_SIGNATURE, null),
                        currentBuildSignature);



        // Removing accepted_risk_signature means risk accepted under an earlier build does not
        // carry over, so a still-incompatible device shows the warning again after the build
        // changes.
        if (!sameBuild) {

            // New build: forget the cached result and any accepted risk.
            preferences.edit()
                    .remove(PREFERENCE_STATUS)
                    .remove("reason")
                    .remove("accepted_risk_signature")
                    .putString(PREFERENCE_BUILD_SIGNATURE, currentBuildSignature)
                    .apply();

        } else {

            String acceptedSignature =
                    preferences.getString(
                            "accepted_risk_signature", null);

            boolean acceptedRisk =
                    ConfigProvider.matches(acceptedSignature, currentBuildSignature);

            String previousStatus =
                    preferences.getString(PREFERENCE_STATUS, null);



            // Calling equals on the literal tolerates a null previousStatus, which falls through
            // to a fresh evaluation.
            if ("compatible".equals(previousStatus)) {

                return new CompatibilityResult(
                        true,
                        null,
                        true,
                        false);

            }



            if ("incompatible".equals(previousStatus)) {

                String previousReason =
                        preferences.getString("reason", null);



                // The stored reason picks the warning text, so a cached incompatible result shows
                // the same message as when it was first computed.
                return new CompatibilityResult(
                        false,
                        previousReason,
                        true,
                        acceptedRisk);

            }

        }



        // Reached on a new build, or when no recognised status is cached for the current one.
        String reason = findCompatibilityReason();

        boolean compatible = reason == null;

        // Writing the signature again covers the same-build path where the status was missing.
        // Passing a null reason to putString removes the key, so a compatible verdict leaves no
        // stale reason behind.
        preferences.edit()
                .putString(
                        PREFERENCE_BUILD_SIGNATURE,
                        currentBuildSignature)
                .putString(
                        PREFERENCE_STATUS,
                        compatible
                                ? "compatible"
                                : "incompatible")
                .putString("reason", reason)
                .apply();



        // Each analytics call sits in its own catch of Throwable, so a failure in one neither
        // skips the others nor stops the result from being returned. These calls run only on fresh
        // evaluations, never on cached ones.
        try {

            AnalyticsTracker.getInstance()
                    .core
                    .setKey(
                            "device_compatibility_checked",
                            Boolean.toString(true));

        } catch (Throwable ignored) {}



        try {

            AnalyticsTracker.getInstance()
                    .logEvent(
                            "device_compatibility_result",
                            compatible
                                    ? "compatible"
                                    : "incompatible");

        } catch (Throwable ignored) {}



        try {

            if (reason != null) {

                AnalyticsTracker.getInstance()
                        .logEvent(
                                "device_compatibility_reason",
                                reason);

            }

        } catch (Throwable ignored) {}



        // false in third place marks a freshly computed result. The fourth is false because
        // accepted risk is not consulted on this path.
        return new CompatibilityResult(
                compatible,
                reason,
                false,
                false);

    }



    /**
     * The checks run in order and the first failure decides the reason, so a device lacking
     * systemOverlays that also has little memory reports only the insets reason. Each string
     * returned here must equal one compared in showCompatibilityWarning, or the user sees the
     * generic message.
     */
    @SuppressWarnings("deprecation")

    private String findCompatibilityReason() {

        // Some Android 14 system images lack WindowInsets.Type.systemOverlays().
        if (Build.VERSION.SDK_INT >= ANDROID_14) {

            try {

                // getDeclaredMethod throws NoSuchMethodException when the method is absent.
                // Catching Throwable also covers linkage errors raised while resolving the class.
                WindowInsets.Type.class
                        .getDeclaredMethod("systemOverlays");

            } catch (Throwable ignored) {

                return
                        "window_insets_system_overlays_missing";

            }

        }



        // Locale.ROOT makes the case conversions below independent of the user's locale, so the
        // literal comparisons behave the same everywhere.
        Locale locale = Locale.ROOT;

        String manufacturer = Build.MANUFACTURER.toLowerCase(locale);

        String device = Build.DEVICE.toLowerCase(locale);

        String buildId = Build.ID.toUpperCase(locale);

        String display = Build.DISPLAY.toUpperCase(locale);

        // The fingerprint is lower-cased to match the lowercase prefix literal, while the build id
        // and display are upper-cased to match the uppercase build tag.
        String fingerprint = Build.FINGERPRINT.toLowerCase(locale);



        // One specific Android 14 build on the "husky" device is known to be problematic.
        if (
                manufacturer.equals("google")
                        && device.equals("husky")
                        && Build.VERSION.SDK_INT == ANDROID_14
                        && (buildId.equals("AP2A.240805.005")
                                || TextSearch.contains(display, "AP2A.240805.005", false)
                                || TextMatcher.startsWith(
                                        fingerprint,
                                        "google/husky/husky:14/ap2a.240805.005",
                                        false))
        ) {

            return
                    "known_problematic_"
                            + "pixel8pro_android14_build";

        }



        Object activityManagerService =
                getSystemService(ACTIVITY_SERVICE);

        // The instanceof test turns a null or unexpected service object into null, which the check
        // below reports as a reason instead of throwing.
        ActivityManager activityManager =
                activityManagerService instanceof ActivityManager
                        ? (ActivityManager) activityManagerService : null;

        if (activityManager == null) {

            return "activity_manager_unavailable";

        }



        // getDeviceConfigurationInfo can return null, which is treated as missing graphics
        // information rather than as a failed version check.
        ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();

        if (configurationInfo == null) {

            return "graphics_configuration_unavailable";

        }



        if (
                configurationInfo.reqGlEsVersion

                        < OPENGL_ES_2_0
        ) {

            return "opengles_2_unavailable";

        }



        // A new MemoryInfo has totalMem 0. If getMemoryInfo throws, the value stays 0 and the
        // memory check is skipped. For example, 384 MiB is 402,653,184 bytes, which is below the
        // limit and yields the memory reason.
        ActivityManager.MemoryInfo memoryInfo =
                new ActivityManager.MemoryInfo();

        try {

            activityManager.getMemoryInfo(memoryInfo);

        } catch (Throwable ignored) {

        }



        // A total of 0 means the value is unknown, so it is not treated as too little.
        if (
                memoryInfo.totalMem > 0
                        && memoryInfo.totalMem

                                < MINIMUM_PHYSICAL_MEMORY_BYTES
        ) {

            return "insufficient_physical_memory";

        }



        // A null or empty ABI list is treated the same way.
        if (
                Build.SUPPORTED_ABIS == null
                        || Build.SUPPORTED_ABIS.length == 0
        ) {

            return "supported_abi_missing";

        }



        PackageManager packageManager =
                getPackageManager();

        // Either feature is enough; the reason is returned only when the device reports neither a
        // touchscreen nor fake touch.
        if (
                !packageManager.hasSystemFeature(
                        PackageManager
                                .FEATURE_TOUCHSCREEN)
                        && !packageManager.hasSystemFeature(
                                PackageManager
                                        .FEATURE_FAKETOUCH)
        ) {

            return "touch_input_unavailable";

        }



        // Null means every check passed; the caller turns null into compatible = true.
        return null;

    }



    /**
     * Builds the warning screen in code from the result's reason and the current theme, then sets
     * it as the activity's content.
     */
    private void showCompatibilityWarning(
            final CompatibilityResult result
    ) {

        // Pixel sizes below are dp values times density, truncated by the int cast. For example,
        // 28 dp at density 2.75 gives 77 px.
        float density = getResources()
                .getDisplayMetrics()
                .density;

        // Only UI_MODE_NIGHT_YES in the night bits selects the dark palette; NIGHT_NO and an
        // undefined night mode both get the light colours.
        boolean darkTheme =
                (getResources().getConfiguration()
                        .uiMode
                        & Configuration
                                .UI_MODE_NIGHT_MASK)
                        == Configuration
                        .UI_MODE_NIGHT_YES;

        int backgroundColor =
                darkTheme
                        ? Color.rgb(20, 20, 22)
                        : Color.rgb(248, 249, 250);

        int titleColor =
                darkTheme
                        ? Color.WHITE
                        : Color.rgb(32, 33, 36);

        int secondaryTextColor =
                darkTheme
                        ? Color.rgb(205, 205, 210)
                        : Color.rgb(90, 90, 95);



        // Any reason not matched below, including a null one from a cached result whose reason key
        // is absent, gets the generic final message.
        String reason = result.reason;

        final String message;

        // This reason also decides, further down, whether the Continue anyway button is added.
        if (ConfigProvider.matches(reason, "window_insets_system_overlays_missing")) {



            message =

                    "This device reports Android 14, but its system "

                            + "framework is missing a required Android "

                            + "window-insets component. Opening the "

                            + "application interface would close the app "

                            + "unexpectedly.\n\n"

                            + "Please install a complete system update "

                            + "supplied by the device manufacturer "

                            + "before using Bratelix Caliper.";

        } else if (ConfigProvider.matches(reason, "graphics_configuration_unavailable") || ConfigProvider.matches(reason, "opengles_2_unavailable")) {



            // Both graphics reasons share one message, as do the two system-information reasons
            // further down.
            message =

                    "The graphics support reported by this device "

                            + "does not meet the normal requirements of "

                            + "Bratelix Caliper. Some instruments may "

                            + "fail to display correctly or the app "

                            + "may close unexpectedly.\n\n"

                            + "Updating your device software may help. "

                            + "You can also continue anyway if you "

                            + "want to try the app.";

        } else if (ConfigProvider.matches(reason, "insufficient_physical_memory")) {



            message =

                    "This device reports very limited physical "

                            + "memory. Bratelix Caliper may run slowly, "

                            + "close unexpectedly, or fail to display "

                            + "some instruments correctly.\n\n"

                            + "You can continue anyway if you want "

                            + "to try the app.";

        } else if (ConfigProvider.matches(reason, "known_problematic_pixel8pro_android14_build")) {



            message =

                    "This specific device software build has shown "

                            + "repeated graphics compatibility failures "

                            + "with Bratelix Caliper. The app may close "

                            + "unexpectedly or display measuring "

                            + "instruments incorrectly.\n\n"

                            + "Updating your device software may "

                            + "resolve the problem. You can close the "

                            + "app and update your device, or continue "

                            + "anyway if you want to try the app with "

                            + "the current software.";

        } else if (ConfigProvider.matches(reason, "touch_input_unavailable")) {



            message =

                    "This device does not report the touch input "

                            + "normally required to operate Bratelix "

                            + "Caliper's measuring instruments. Some "

                            + "or all controls may not work.\n\n"

                            + "You can continue anyway if you want "

                            + "to try the app.";

        } else if (ConfigProvider.matches(reason, "activity_manager_unavailable") || ConfigProvider.matches(reason, "supported_abi_missing")) {



            message =

                    "Some system information required to confirm "

                            + "normal compatibility is unavailable on "

                            + "this device. Bratelix Caliper may not "

                            + "work reliably.\n\n"

                            + "Updating your device software may help. "

                            + "You can also continue anyway if you "

                            + "want to try the app.";

        } else {



            message =

                    "Bratelix Caliper detected a possible "

                            + "compatibility problem with this device "

                            + "or its current system software. The app "

                            + "may not work reliably.\n\n"

                            + "You can close the app or continue "

                            + "anyway if you want to try it.";

        }



        // The view tree is a centred, padded root column, then a content column holding the title,
        // message, note and button row.
        LinearLayout rootLayout =
                new LinearLayout(this);

        rootLayout.setOrientation(
                LinearLayout.VERTICAL);

        rootLayout.setGravity(Gravity.CENTER);

        rootLayout.setPadding(
                (int) (28 * density),
                (int) (28 * density),
                (int) (28 * density),
                (int) (28 * density));

        rootLayout.setBackgroundColor(
                backgroundColor);

        LinearLayout contentLayout =
                new LinearLayout(this);

        contentLayout.setOrientation(
                LinearLayout.VERTICAL);

        contentLayout.setGravity(
                Gravity.CENTER_HORIZONTAL);

        // MATCH_PARENT width lets the centred text wrap within the root's padding instead of
        // growing past it.
        contentLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleView =
                new TextView(this);

        titleView.setText(
                "Compatibility warning");

        titleView.setTextSize(24f);

        titleView.setTextColor(titleColor);

        titleView.setGravity(Gravity.CENTER);

        titleView.setPadding(
                0,
                0,
                0,
                (int) (14 * density));

        contentLayout.addView(titleView);

        TextView messageView =
                new TextView(this);

        messageView.setText(message);

        messageView.setTextSize(16f);

        messageView.setTextColor(
                secondaryTextColor);

        messageView.setGravity(Gravity.CENTER);

        messageView.setLineSpacing(
                0f,
                1.15f);

        messageView.setPadding(
                0,
                0,
                0,
                (int) (20 * density));

        contentLayout.addView(messageView);

        TextView noteView =
                new TextView(this);

        noteView.setText(

                "If you continue, the app may crash "

                        + "or show incorrect instrument "

                        + "graphics on this device software.");

        noteView.setTextSize(13f);

        noteView.setTextColor(
                secondaryTextColor);

        noteView.setGravity(Gravity.CENTER);

        noteView.setPadding(
                0,
                0,
                0,
                (int) (18 * density));

        contentLayout.addView(noteView);

        LinearLayout buttonLayout =
                new LinearLayout(this);

        buttonLayout.setOrientation(
                LinearLayout.HORIZONTAL);

        buttonLayout.setGravity(Gravity.CENTER);

        Button closeButton =
                new Button(this);

        closeButton.setText("Close");

        closeButton.setAllCaps(false);

        // The Close and Continue anyway buttons differ only in the integer passed to
        // DialogClickListener.
        closeButton.setOnClickListener(
                new DialogClickListener(this, 0));

        LinearLayout.LayoutParams closeLayout =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        closeLayout.setMarginEnd(
                (int) (10 * density));

        // The end margin separates Close from the optional Continue button. When Continue is
        // hidden, Close sits alone in the centred row.
        buttonLayout.addView(
                closeButton,
                closeLayout);



        // Without systemOverlays the app interface cannot open, so there is no way to continue.
        if (!ConfigProvider.matches(reason, "window_insets_system_overlays_missing")) {

            // This condition mirrors the first message branch, so only the missing-systemOverlays
            // reason lacks a way to continue.
            Button continueButton =
                    new Button(this);

            continueButton.setText(
                    "Continue anyway");

            continueButton.setAllCaps(false);

            continueButton.setOnClickListener(
                    new DialogClickListener(this, 1));

            buttonLayout.addView(
                    continueButton,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

        }



        contentLayout.addView(buttonLayout);

        rootLayout.addView(contentLayout);

        // Nothing was shown before this call, because onCreate sets no view on the paths that
        // leave the activity.
        setContentView(rootLayout);

    }

}
