/*
 * Runs the app inside Robolectric from its launcher activity and follows each activity start by
 * hand, since Robolectric only records started intents. The optional menu label comes from a
 * system property. The final screen is idled, then printed as a depth-first list of visible texts
 * and rendered into a PNG. Helpers walk the view tree recursively, and follow turns the device to
 * landscape when a screen locks that orientation.
 */
package com.bratelix.tavifom;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a launcher would, with Robolectric as its host:
 * {@code mvn -q test -Dtest=AppStart [-Dopen="<menu label>"]}. It follows the gate to the menu,
 * clicks the entry named by -Dopen, prints the visible texts of the screen it ends on and saves it
 * as target/screen.png. Not a test: surefire's default patterns leave it out of {@code mvn test}.
 * The device is a 1080×2280 px phone, the size the screen is saved at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Devices.realPhone();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DeviceCompatibilityActivity.class);
        // setup takes the activity through create, start and resume; follow then builds whatever
        // activity it started.
        Activity screen = follow(Robolectric.buildActivity(DeviceCompatibilityActivity.class, launch).setup().get());
        String open = System.getProperty("open");
        // An empty -Dopen counts as absent, so the screen reached from the gate is the one
        // captured.
        if (open != null && !open.isEmpty()) {
            View entry = findText(screen.getWindow().getDecorView(), open);
            if (entry == null) throw new AssertionError("No menu entry \"" + open + "\"");
            entry.performClick();
            // The click may start another activity, so follow runs again from the menu screen.
            screen = follow(screen);
        }
        // Runs the posted tasks and animations due within two seconds, so the texts and the
        // picture show a settled screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        save(screen.getWindow().getDecorView(), new File("target/screen.png"), landscapeLocked(screen));
    }

    /** Starts the activity that the given one started, if any, and returns the screen now in front. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        // Recursion ends only when the latest activity started nothing. The intent needs an
        // explicit component, because its class name is loaded by reflection.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return from;
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        // Robolectric does not turn the device for an orientation lock: turn it, as a phone would.
        if (landscapeLocked(controller.get())
                && RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // +land adds landscape to the current qualifiers, and recreate rebuilds the activity
            // under them; later landscape-locked screens already see landscape and skip this step.
            RuntimeEnvironment.setQualifiers("+land");
            controller.recreate();
        }
        return follow(controller.get());
    }

    private static boolean landscapeLocked(Activity screen) {
        // Only these two requests count; any other landscape mode gives false, and the screen is
        // then saved in portrait.
        int orientation = screen.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters, so styled text matches too; the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View root, File file, boolean landscape) throws Exception {
        // 1080 × 2280 px is 360 × 760 dp at the xxhdpi factor of 3; landscape swaps the two.
        int width = landscape ? 2280 : 1080;
        int height = landscape ? 1080 : 2280;
        // Exact specs followed by layout give the tree these bounds, whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what makes this draw real pixels into the
        // bitmap.
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates target when it is absent; the relative path resolves against the working
        // directory, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
