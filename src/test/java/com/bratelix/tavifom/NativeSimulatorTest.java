/*
 * Drives NativeSimulatorActivity under Robolectric. Each test builds the activity with an intent
 * extra that names one simulator, finds its views by tag, types text or moves sliders, and checks
 * the formatted text the activity shows. Simulators that read a sensor are fed through
 * Robolectric's ShadowSensorManager: a sensor of the needed type is registered before start, and
 * events are then pushed to whatever listeners the activity registered. Simulators that draw
 * random values get SimulatorViews.random replaced by a scripted Random. restoreRandom puts a
 * fresh Random back after every test, so the static replacement does not carry over into later
 * tests.
 */
package com.bratelix.tavifom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Random;

import unnamed.SimulatorViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeSimulatorTest {

    /**
     * Standard gravity from SensorManager, so accelerometer readings can be written as 1 g or as
     * offsets from it.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    @After
    public void restoreRandom() {
        // SimulatorViews.random is static and shared by every test; without this reset, a scripted
        // sequence from one test would drive the draws of the next.
        SimulatorViews.random = new Random();
    }

    /**
     * Passes the simulator name in the "native_simulator" extra and runs setup(), which creates,
     * starts and resumes the activity. By the time this returns, sensor listeners are registered
     * and the initial result is on screen.
     */
    private static ActivityController<NativeSimulatorActivity> controller(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeSimulatorActivity.class)
                .putExtra("native_simulator", name);
        return Robolectric.buildActivity(NativeSimulatorActivity.class, intent).setup();
    }

    private static Activity start(String name) {
        // Returns the activity that is already set up and drops the controller, so tests that need
        // pause or resume call controller instead.
        return controller(name).get();
    }

    /**
     * Searches the whole window by tag; no match gives null, and then the casts and getText in
     * text and set fail with a NullPointerException.
     */
    private static View view(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Goes through text() because assertions compare the shown string, not the CharSequence the
     * view holds.
     */
    private static String text(Activity activity, String tag) {
        return ((TextView) view(activity, tag)).getText().toString();
    }

    private static void set(Activity activity, String tag, String value) {
        ((EditText) view(activity, tag)).setText(value);
    }

    /**
     * Shadow of the application's SensorManager, through which test sensors are registered and
     * events are delivered to listeners.
     */
    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Must run before start: the activity looks for its sensor during setup and finishes when
     * there is none, as unknownNameOrMissingSensorCloses shows.
     */
    private static void addSensor(int type) {
        sensors().addSensor(ShadowSensor.newInstance(type));
    }

    /**
     * Delivers one x, y, z reading to every listener currently registered with the shadow manager,
     * tagged with a fresh sensor of the given type.
     */
    private static void send(int type, float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(new float[] { x, y, z }).build());
    }

    /** nextInt(bound) returns the given values in turn. */
    private static Random sequence(final int... values) {
        return new Random() {
            private int next;

            @Override
            public int nextInt(int bound) {
                // Ignores the bound, so a scripted value may lie outside it, and wraps modulo the
                // count: sequence(62) answers 62 on every call. Needs at least one value, because
                // an empty array makes the modulo divide by zero. Only nextInt(int) is scripted;
                // other Random methods still draw real random numbers.
                return values[next++ % values.length];
            }
        };
    }

    @Test
    public void spiritLevelReadsTiltAlongTheLongAxis() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity activity = start("spirit_level");
        // Unrotated screen: 1 g along x is the long axis standing upright, 90 degrees.
        send(Sensor.TYPE_ACCELEROMETER, G, 0, 0);
        // startsWith leaves the second line, the mm/m slope, unchecked at 90 degrees.
        assertTrue(text(activity, "result").startsWith("Tilt: 90.00°"));
        // x = 1, z = 100: atan(0.01) = 0.57 degrees, 1000 * 1 / 100 = 10 mm/m.
        send(Sensor.TYPE_ACCELEROMETER, 0.0981f, 0, 9.81f);
        // The second event replaces the first outright, so the text follows the latest reading and
        // is not an average of the two.
        assertEquals("Tilt: 0.57°\n10.000 mm/m", text(activity, "result"));
    }

    @Test
    public void twoAxisLevelReadsBothAxes() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity activity = start("two_axis_bubble_level");
        // x = 1, y = 0, z = 1: x axis atan(1/1) = 45 degrees, y axis atan(0) = 0.
        send(Sensor.TYPE_ACCELEROMETER, 1, 0, 1);
        assertEquals("X axis tilt: 45.00°\nY axis tilt: 0.00°", text(activity, "result"));
    }

    @Test
    public void magnetometerShowsFieldAndHeading() {
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity activity = start("magnetometer");
        // |(-30, 0, -40)| = 50 uT; the field points to -x, so north lies to the left and the top faces east: 90 degrees.
        send(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        String reading = text(activity, "result");
        // Passing the reading as the message makes a failure print the whole output.
        assertTrue(reading, reading.contains("Field strength: 50.0 µT"));
        assertTrue(reading, reading.endsWith("Heading: 90.0°"));
    }

    @Test
    public void vibrometerTracksPeakAndRmsUntilResetAndStopsWhenPaused() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<NativeSimulatorActivity> controller = controller("vibrometer");
        Activity activity = controller.get();
        // |a| - g = +1 then -3: peak 3, RMS sqrt((1 + 9) / 2) = 2.236.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, G + 1);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, G - 3);
        // Current is the signed latest deviation (-3), while peak is the largest absolute one over
        // both events (3).
        assertEquals("Current: -3.000 m/s²\nPeak: 3.000 m/s²\nRMS: 2.236 m/s²", text(activity, "result"));
        view(activity, "reset").performClick();
        // Reset zeroes all three figures rather than keeping the latest reading.
        assertEquals("Current: 0.000 m/s²\nPeak: 0.000 m/s²\nRMS: 0.000 m/s²", text(activity, "result"));
        controller.pause();
        // Pausing must unregister the listener. Resuming must register exactly one, so a second
        // registration would fail the size check.
        assertTrue(sensors().getListeners().isEmpty());
        controller.resume();
        assertEquals(1, sensors().getListeners().size());
    }

    @Test
    public void unknownNameOrMissingSensorCloses() {
        // No sensor is added in this test, so every sensor-based simulator finishes during setup.
        // sine_bar needs no sensor and stays open.
        assertTrue(start("no_such_simulator").isFinishing());
        assertTrue(start("spirit_level").isFinishing());
        assertTrue(start("two_axis_bubble_level").isFinishing());
        assertTrue(start("vibrometer").isFinishing());
        assertTrue(start("magnetometer").isFinishing());
        assertFalse(start("sine_bar").isFinishing());
    }

    @Test
    public void backCloses() {
        Activity activity = start("sine_bar");
        // Back finishes the activity directly, with no confirmation step.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeWireGivesPitchDiameter() {
        Activity activity = start("three_wire_method");
        // P = 2, W = 1.1547, M = 30: E = 30 - 3.4641 + 1.73205 = 28.26795.
        set(activity, "pitch", "2");
        set(activity, "wire", "1.1547");
        set(activity, "over_wires", "30");
        // The best wire for pitch 2 is 0.57735 × 2 = 1.1547 mm, the same size typed into wire, so
        // the example uses the ideal wire.
        assertTrue(text(activity, "best_wire").endsWith("1.1547 mm"));
        assertTrue(text(activity, "result").endsWith("= 28.268 mm"));
        set(activity, "pitch", "0");
        // A zero pitch gives the shared invalid-input string instead of a diameter.
        assertEquals(activity.getString(R.string.sim_invalid_input), text(activity, "result"));
    }

    @Test
    public void sineBarGivesBlockHeight() {
        // A result is computed on start from the defaults, before any input.
        Activity activity = start("sine_bar");
        // L = 100 (default), 30 degrees: H = 100 * 0.5 = 50.
        assertTrue(text(activity, "result").endsWith("= 50.000 mm"));
        // L = 200, 15 degrees: H = 200 * 0.258819 = 51.764.
        set(activity, "length", "200");
        set(activity, "angle", "15");
        assertTrue(text(activity, "result").endsWith("= 51.764 mm"));
        set(activity, "angle", "95");
        // 95 degrees lies outside the accepted angle range and gives the invalid-input message.
        assertEquals(activity.getString(R.string.sim_invalid_input), text(activity, "result"));
    }

    @Test
    public void tachometerGivesSpeedAndFlyweightForce() {
        Activity activity = start("centrifugal_tachometer");
        // 600 rpm: omega = 2 pi 600 / 60 = 62.832 rad/s; m 50 g, r 40 mm: F = 0.05 * 0.04 * 3947.84 = 7.896 N.
        ((SeekBar) view(activity, "speed")).setProgress(600);
        // The mass and radius are the screen defaults, 50 g and 40 mm, taken as 0.05 kg and 0.04 m
        // in the force.
        assertEquals("n = 600 rpm\nω = 2πn/60 = 62.832 rad/s\nF = m·r·ω² = 7.896 N", text(activity, "result"));
        set(activity, "mass", "0");
        // Zero mass is refused, even though the formula alone would give 0 N.
        assertEquals(activity.getString(R.string.sim_invalid_input), text(activity, "result"));
    }

    @Test
    public void bourdonGaugeReadsInThreeUnits() {
        Activity activity = start("bourdon_pressure_gauge");
        // Slider 50 = 5.0 bar = 500 kPa = 5 * 14.50377 = 72.52 psi.
        ((SeekBar) view(activity, "pressure")).setProgress(50);
        // One slider step is 0.1 bar, so progress 50 is 5.0 bar.
        assertEquals("5.0 bar\n500.0 kPa\n72.52 psi", text(activity, "result"));
    }

    @Test
    public void comparatorShowsDeviationFromTheZeroedGauge() {
        // Every draw returns 62 whatever its bound, so each measured piece has the same deviation.
        SimulatorViews.random = sequence(62);
        Activity activity = start("ortotest_comparator");
        view(activity, "piece").performClick();
        // Measuring before the gauge is zeroed gives the zero-first message, not a size.
        assertEquals(activity.getString(R.string.sim_comparator_zero_first), text(activity, "result"));
        set(activity, "gauge", "0");
        view(activity, "zero").performClick();
        // A gauge size of 0 is not accepted as the zero reference.
        assertEquals(activity.getString(R.string.sim_invalid_input), text(activity, "result"));
        // Zeroed on 25 mm; the piece draws 62 of 0..100, that is +12 um: 25.012 mm.
        set(activity, "gauge", "25");
        view(activity, "zero").performClick();
        view(activity, "piece").performClick();
        // The size is the zeroed gauge plus the deviation: 25 + 0.012 = 25.012 mm.
        assertEquals("Deviation: +12 µm\nSize: 25.012 mm", text(activity, "result"));
    }

    @Test
    public void guidewayStraightnessOfASetProfileAndClose() {
        // Readings (index - 8) * 0.005 mm/m: +0.010, +0.010, 0 x7, -0.020. Over 200 mm each: heights
        // 0, 2, 4, 4, 4, 4, 4, 4, 4, 4, 0 um; the end line is 0, so the error is 4 - 0 = 4.0 um.
        SimulatorViews.random = sequence(10, 10, 8, 8, 8, 8, 8, 8, 8, 4);
        // The ten stations each take one draw during setup, so each scripted value is used exactly
        // once and the error shows at start.
        Activity activity = start("guideway_straightness");
        assertEquals("Straightness error: 4.0 µm", text(activity, "result"));
        // Station 10 returns to height 0 because -0.020 mm/m over 200 mm is -4 µm, which cancels
        // the climb.
        assertTrue(text(activity, "readings").endsWith("Station 10: -0.020 mm/m, height +0.0 µm"));
        view(activity, "close").performClick();
        // The close button finishes the screen just as back does.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runoutIsTheSpreadOfTheReadingsAndClose() {
        // Eccentricity 10 + 20 = 30 um at phase 0: 0 degrees reads +30, 180 reads -30, TIR 60.
        SimulatorViews.random = sequence(20, 0);
        Activity activity = start("chuck_spindle_runout");
        // At 0 degrees with phase 0, the indicator reads the full +30 µm eccentricity.
        assertEquals("Angle 0°: indicator +30.0 µm", text(activity, "reading"));
        ((SeekBar) view(activity, "angle")).setProgress(180);
        assertEquals("Angle 180°: indicator -30.0 µm", text(activity, "reading"));
        // TIR is the spread of the readings visited so far: 30 - (-30) = 60 µm.
        assertEquals("Runout (TIR): 60.0 µm", text(activity, "result"));
        view(activity, "reset").performClick();
        // Reset drops the recorded readings, so the spread starts over at 0.0 while the slider
        // stays at 180.
        assertEquals("Runout (TIR): 0.0 µm", text(activity, "result"));
        view(activity, "close").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shaftWearAgainstTheLimitAndClose() {
        // Wear 5, 10, 25, 3, 0, 0, 0, 0 um on 50 mm: largest 25 um = 0.025 mm, over the 0.020 limit.
        SimulatorViews.random = sequence(5, 10, 25, 3, 0, 0, 0, 0);
        Activity activity = start("shaft_wear_inspection");
        // Each station's diameter is the nominal size minus its wear: 50 - 0.005 = 49.995 mm.
        assertTrue(text(activity, "stations").startsWith("Station 1: 49.995 mm, wear 5 µm"));
        // The default limit is 0.020 mm, and the largest wear of 0.025 mm exceeds it.
        assertEquals("Largest wear: 25 µm\nRejected", text(activity, "result"));
        set(activity, "limit", "0.025");
        // A limit equal to the largest wear is accepted, so wear that equals the limit passes.
        assertEquals("Largest wear: 25 µm\nAccepted", text(activity, "result"));
        set(activity, "nominal", "0");
        // A nominal diameter of 0 gives the invalid-input message instead of a verdict.
        assertEquals(activity.getString(R.string.sim_invalid_input), text(activity, "result"));
        view(activity, "close").performClick();
        assertTrue(activity.isFinishing());
    }
}
