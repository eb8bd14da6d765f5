/*
 * Robolectric tests for the launch gate screen that checks the device before the menu opens. Each
 * test starts from a phone that passes every check. It then changes one reported trait or seeds
 * entries in the gate's shared preferences, launches the gate as the home screen would, and checks
 * whether the gate forwards to MainActivity and finishes or stays on a warning. The stored status,
 * build signature and accepted-risk signature carry one launch's result into the next, so several
 * tests launch twice in a row.
 */
package com.bratelix.tavifom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.ConfigProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceCompatibilityActivityTest {

    /**
     * The gate's own preference file, read directly so a test can seed stale entries before a
     * launch and inspect what the gate wrote after it.
     */
    private SharedPreferences gate;

    @Before
    public void setUp() {
        // Every test starts from a device that passes all checks; a test that needs a failure
        // overrides one trait after this.
        Devices.realPhone();
        // Mode 0 is Context.MODE_PRIVATE; the name must match the file the gate writes, or seeded
        // and checked entries would miss it.
        gate = RuntimeEnvironment.getApplication().getSharedPreferences("device_compatibility_gate", 0);
    }

    /**
     * A MAIN/LAUNCHER intent starts the gate as the home screen does, and setup() runs create,
     * start and resume, so the gate's decision is already made when this returns.
     */
    private static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(DeviceCompatibilityActivity.class, intent).setup().get();
    }

    /**
     * Passes only when the gate handed off to MainActivity and is closing itself.
     * getNextStartedActivity removes the intent it returns, so each later launch is checked on its
     * own start; a null intent fails here with a NullPointerException rather than an assertion
     * message.
     */
    private static void assertOpensMenu(Activity gateScreen) {
        Intent next = shadowOf(gateScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gateScreen.isFinishing());
    }

    @Test
    public void passingDeviceOpensMenuAndCachesTheResultForThisBuild() {
        // On the first launch of a passing phone, the result is stored with the current build
        // signature and reported to the analytics tracker under device_compatibility_result.
        assertOpensMenu(launch());
        assertEquals("compatible", gate.getString("status", null));
        assertEquals(ConfigProvider.currentSignature(), gate.getString("build_signature", null));
        assertEquals("compatible", AnalyticsTracker.getInstance().core.getKey("device_compatibility_result"));

        // The cached status on the same build skips the check, even on a device that would fail it.
        Devices.setGlEs(0x00010001);
        assertOpensMenu(launch());
    }

    @Test
    public void newBuildSignatureClearsCacheAndAcceptedRisk() {
        // Seeds a passing status and an accepted risk, both tagged with a signature that differs
        // from the current build; commit writes them synchronously before the launch.
        gate.edit().putString("build_signature", "older-build").putString("status", "compatible")
                .putString("accepted_risk_signature", "older-build").commit();
        // Turns the graphics check into a failure, so the rerun check cannot pass.
        Devices.setGlEs(0x00010001);

        Activity screen = launch();

        // The gate stays open: it did not trust the stale status, and it removed the stale
        // acceptance instead of letting the user through.
        assertFalse(screen.isFinishing());
        assertNull(gate.getString("accepted_risk_signature", null));
        assertEquals("incompatible", gate.getString("status", null));
        // The failure reason is stored next to the status.
        assertEquals("opengles_2_unavailable", gate.getString("reason", null));
    }

    @Test
    public void failingCheckWarnsAndContinueIsRememberedForThisBuild() {
        Devices.setGlEs(0x00010001);
        Activity screen = launch();

        // A failing check starts no activity and shows the warning title and the graphics message.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(texts(screen).contains("Compatibility warning"));
        assertTrue(joined(screen).contains("The graphics support reported by this device"));
        // Continue anyway stores acceptance for the current build and forwards to the menu; the
        // second launch forwards at once because the stored acceptance matches the build.
        button(screen, "Continue anyway").performClick();

        assertEquals(ConfigProvider.currentSignature(), gate.getString("accepted_risk_signature", null));
        assertOpensMenu(screen);
        assertOpensMenu(launch());
    }

    @Test
    public void missingTouchInputWarnsAndCloseFinishes() {
        // Overrides the touchscreen feature that setUp enabled; the graphics check still passes,
        // so the warning concerns touch input alone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        Activity screen = launch();

        assertTrue(joined(screen).contains("This device does not report the touch input"));
        // Close finishes the gate without starting the menu and without storing an acceptance.
        button(screen, "Close").performClick();

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(gate.getString("accepted_risk_signature", null));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void backOnTheWarningClosesIt() {
        Devices.setGlEs(0x00010001);
        Activity screen = launch();

        // onBackPressed is deprecated on newer API levels, hence the suppression; back on the
        // warning finishes the gate.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void applicationStartsWithoutFirebase() {
        // Robolectric creates the application class declared in the manifest, so SchoolApp's
        // startup has run; the tracker holds no firebase_initialized key, and the gate still
        // forwards.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SchoolApp);
        assertNull(AnalyticsTracker.getInstance().core.getKey("firebase_initialized"));
        assertOpensMenu(launch());
    }

    private static String joined(Activity activity) {
        // Joins all texts with newlines, so a test can look for a phrase inside a longer message.
        return String.join("\n", texts(activity));
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starts at the decor view, so every text in the activity's window is covered.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Depth-first walk in child order; Button is a TextView, so button labels are collected
        // too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static Button button(Activity activity, String label) {
        List<Button> found = new ArrayList<>();
        findButtons(activity.getWindow().getDecorView(), label, found);
        // Exactly one button with this label must exist in the window; zero or several matches
        // fail the assertion instead of picking one.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void findButtons(View view, String label, List<Button> out) {
        // contentEquals compares characters, so a styled CharSequence label still matches a plain
        // string.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) out.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findButtons(((ViewGroup) view).getChildAt(i), label, out);
        }
    }
}
