/*
 * Robolectric tests for CaliperActivity and its NativeInstrumentView on an 820 × 400 dp landscape
 * screen at mdpi, where one dp is one pixel. Each test starts the activity through start with an
 * instrument extra and drives it with synthetic touches, keys or button clicks. It moves the
 * paused main looper with idle or runUntil, then checks the view's public fields and the label
 * texts. Touch helpers map scene coordinates to screen pixels as scene × baseScale × zoomScale +
 * offset. The last test checks the reading engines and tables without any activity.
 */
package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Locale;

import unnamed.CaliperEngine;
import unnamed.MathClamp;
import unnamed.MicrometerEngine;
import unnamed.MicrometerState;
import unnamed.MicrometerTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h400dp-land-mdpi")
public class CaliperTest {

    private CaliperActivity start(String instrument) {
        // Robolectric turns animators off; the demo and the snap animations run as on a device.
        ValueAnimator.setDurationScale(1f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaliperActivity.class).putExtra("instrument", instrument);
        CaliperActivity activity = Robolectric.buildActivity(CaliperActivity.class, intent).setup().get();
        // Lets tasks posted during setup, such as layout work waiting for a width, run before the
        // test goes on.
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that time,
        // animation frames included.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A drag from one scene point by a screen-pixel delta, as a finger gives it. */
    private static void drag(NativeInstrumentView view, float sceneX, float sceneY, float dx, float dy) {
        float scale = view.baseScale * view.zoomScale;
        // Example: with scale 2 and offsetX 10, scene x 70 lands at screen x 150.
        float x = sceneX * scale + view.offsetX;
        float y = sceneY * scale + view.offsetY;
        long now = SystemClock.uptimeMillis();
        // All three events share one down time. The single move jumps the full delta 16 ms after
        // the press, and the release follows 16 ms later at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags the piece by its middle so that its top-left corner lands on the scene point. */
    private static void dragPieceTo(NativeInstrumentView view, float sceneX, float sceneY) {
        float scale = view.baseScale * view.zoomScale;
        // The grab point is the middle of the piece. The delta moves the piece's top-left corner
        // from (readingX, readingY) to the target in screen pixels, so readingX 10, a target of 70
        // and scale 1.5 give dx = 90 px.
        drag(view, view.readingX + view.bodyWidth / 2, view.readingY + view.bodyHeight / 2,
                (sceneX - view.readingX) * scale, (sceneY - view.readingY) * scale);
        // Gives any snap animation that follows the release time to finish.
        idle(2500);
    }

    private static String text(CaliperActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(CaliperActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    private static void type(CaliperActivity activity, String keys) {
        ViewGroup grid = activity.findViewById(R.id.checkerKeyGrid);
        for (char key : keys.toCharArray()) {
            // Each character clicks every key whose label equals it; a character with no key is
            // skipped without error.
            for (int i = 0; i < grid.getChildCount(); i++) {
                Button button = (Button) grid.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) button.performClick();
            }
        }
    }

    private static String mm(float value) {
        // Locale.US keeps the decimal point, so 21.85f becomes 21.85 mm, as in the reading labels.
        return String.format(Locale.US, "%.2f mm", value);
    }

    /** Waits for the background SVG loader to hand its layers to the view. */
    private static void awaitVectorLayers(NativeInstrumentView view) throws InterruptedException {
        // Up to 250 rounds, each a 20 ms sleep for the loader thread and 20 ms of looper time for
        // its hand-off, about 5 s in all. On timeout it returns anyway, and the caller's next use
        // of a document fails.
        for (int i = 0; i < 250 && view.caliperDocument == null && view.micrometerDocument == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    @Test
    public void caliperJawsStopOnTheSnappedPieceAndTheLabelFollows() throws InterruptedException {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        awaitVectorLayers(view);
        assertNotNull(view.caliperDocument.ruler);
        assertNotNull(view.caliperDocument.cursor002);
        // The test expects the piece to snap at (70, 300) and the cursor then to sit at 450 units.
        dragPieceTo(view, 70f, 300f);
        assertTrue(view.pieceSnapped);
        assertEquals(450f, view.caliperEngine.position, 0.01f);
        // Close the cursor far past the piece: it stops on the piece.
        drag(view, 450f + 250f, 205f, -2000f, 0f);
        // Grabbing 250 units right of the cursor and pulling 2000 px left overshoots the piece,
        // yet the cursor must end at the piece's width.
        assertEquals(view.bodyWidth, view.caliperEngine.position, 0.001f);
        assertTrue(view.pieceContact);
        assertEquals("Reading: " + mm(view.caliperEngine.readingAt(view.bodyWidth)), text(activity, R.id.readingText));
        // Opening it again moves the reading with the cursor.
        drag(view, view.bodyWidth + 250f, 205f, 100f * view.baseScale, 0f);
        // At zoomScale 1, the 100 × baseScale screen pixels of the drag above open the jaws by 100
        // scene units.
        assertEquals("Reading: " + mm(view.caliperEngine.quantize(view.bodyWidth + 100f)), text(activity, R.id.readingText));
    }

    @Test
    public void precisionCyclesAndTheCheckerGradesWithinHalfAStep() {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        click(activity, R.id.precisionButton);
        // One click moves the precision from 0.1 mm to 0.05 mm.
        assertEquals("Current precision: 0.05 mm", text(activity, R.id.precisionText));
        activity.showChecker();
        idle(50);
        // A lone point is not a reading, so the feedback asks for one.
        type(activity, ".");
        click(activity, R.id.checkButton);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.native_enter_reading), text(activity, R.id.feedbackText));
        float actual = view.caliperEngine.readingAt(view.bodyWidth);
        // At 0.05 mm, a guess within half a step (0.025 mm) passes: +0.02 is accepted, while +0.03
        // below is not.
        type(activity, String.format(Locale.US, "C%.2f", actual + 0.02f));
        click(activity, R.id.checkButton);
        assertEquals("Correct! The reading is " + mm(actual) + ".", text(activity, R.id.feedbackText));
        actual = view.caliperEngine.readingAt(view.bodyWidth);
        type(activity, String.format(Locale.US, "C%.2f", actual + 0.03f));
        click(activity, R.id.checkButton);
        assertEquals("Not quite: the reading is " + mm(actual) + ".", text(activity, R.id.feedbackText));
        click(activity, R.id.closeCheckerButton);
        // Two more clicks go through 0.02 mm and back to 0.1 mm, which is precision index 0.
        click(activity, R.id.precisionButton);
        click(activity, R.id.precisionButton);
        assertEquals("Current precision: 0.1 mm", text(activity, R.id.precisionText));
        assertEquals(0, view.caliperEngine.precision);
    }

    /** Snaps the piece, turns the thimble far past it and returns the reading label. */
    private static String measureWithMicrometer(CaliperActivity activity) {
        NativeInstrumentView view = activity.instrumentView;
        dragPieceTo(view, 191f, 60f);
        assertTrue(view.pieceSnapped);
        // A drag of 30000 px up (times baseScale) from scene point (800, 100) turns the thimble
        // far past the piece; the engine must stop exactly at the piece's reading.
        drag(view, 800f, 100f, 0f, -30000f * view.baseScale);
        assertEquals(view.readingValue, view.micrometerEngine.value, 0.0001f);
        return text(activity, R.id.readingText);
    }

    @Test
    public void micrometerStopsOnThePieceAtItsReading() throws InterruptedException {
        CaliperActivity activity = start("micrometer");
        awaitVectorLayers(activity.instrumentView);
        assertNotNull(activity.instrumentView.micrometerDocument.thimbleScale);
        float reading = activity.instrumentView.readingValue;
        assertEquals("Reading: " + mm(reading), measureWithMicrometer(activity));
        assertEquals(View.GONE, activity.precisionButton.getVisibility());
    }

    @Test
    public void threadMicrometerReadsThePitchDiameter() {
        CaliperActivity activity = start("thread_micrometer");
        NativeInstrumentView view = activity.instrumentView;
        MicrometerState thread = view.micrometerState;
        // The reading minus 0.649519 × pitch is the pitch diameter of a 60° thread, rounded to
        // 0.01 mm. For M10 × 1.5 that is 10 − 0.9743 = 9.0257, which becomes 9.03.
        float pitchDiameter = Math.round((thread.reading - 0.649519f * thread.pitch) * 100f) / 100f;
        assertEquals(pitchDiameter, view.readingValue, 0.0001f);
        assertEquals("Reading: " + mm(pitchDiameter), measureWithMicrometer(activity));
    }

    @Test
    public void hintsAndMagnifierToggle() {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        click(activity, R.id.hintsButton);
        assertFalse(view.getShowGuides());
        assertEquals(View.GONE, activity.readingText.getVisibility());
        click(activity, R.id.hintsButton);
        assertTrue(view.getShowGuides());
        assertEquals(View.VISIBLE, activity.readingText.getVisibility());
        click(activity, R.id.magnifierButton);
        assertTrue(view.getMagnifierEnabled());
        // A tap far from the lens closes it.
        long now = SystemClock.uptimeMillis();
        // Taps at the edge on the side away from the lens: x = 2 if the lens is in the right half,
        // otherwise width − 2, in both cases at y = 2.
        float x = view.magnifierX > view.getWidth() / 2f ? 2f : view.getWidth() - 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 2f, 0));
        assertFalse(view.getMagnifierEnabled());
    }

    @Test
    public void keysStepTheCursorAndAPinchZooms() {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0,
                KeyEvent.META_SHIFT_ON));
        // One plain press and one Shift press together must leave the cursor at 12 units.
        assertEquals(12f, view.caliperEngine.position, 0f);
        assertEquals("Reading: " + mm(view.caliperEngine.quantize(12f)), text(activity, R.id.readingText));
        // Two fingers spread apart from 100 to 400 pixels.
        long now = SystemClock.uptimeMillis();
        // The first finger goes down alone, then the second as pointer index 1 encoded in the
        // action. Each move widens the half span by 15 px.
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, 1, 50f));
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 50f));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(pinch(now + 16 * i, MotionEvent.ACTION_MOVE, 2, 50f + 15f * i));
        }
        assertTrue(view.zoomScale > 1.5f);
    }

    private static MotionEvent pinch(long time, int action, int fingers, float halfSpan) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of x = 400 and pointer 1 right of it, so the span is twice
            // halfSpan: 100 px at 50 and 400 px at 200.
            coords[i].x = 400f + (i == 0 ? -halfSpan : halfSpan);
            coords[i].y = 120f;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Meta and button state 0, precisions 1, device 0 and edge flags 0, from a touchscreen
        // source.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void theOpenCheckerDoesNotCoverTheMicrometerReading() {
        CaliperActivity activity = start("micrometer");
        NativeInstrumentView view = activity.instrumentView;
        float fitX = view.offsetX;
        float fitY = view.offsetY;
        // Panned left, the reading would sit under the panel at the bottom left.
        view.offsetX -= 120f;
        activity.showChecker();
        idle(1000);
        View panel = activity.checkerPanel;
        float scale = view.baseScale * view.zoomScale;
        // The scene point the test takes for the micrometer reading, mapped to screen pixels as in
        // drag. It must lie right of the panel or above its top.
        float x = (view.micrometerEngine.value * 8.09696f + 560f) * scale + view.offsetX;
        float y = 150f * scale + view.offsetY;
        assertTrue(x > panel.getRight() || y < panel.getTop());
        click(activity, R.id.closeCheckerButton);
        idle(1000);
        // Closing the checker must animate the view back to the fit offsets saved before the pan.
        assertEquals(fitX, view.offsetX, 0.01f);
        assertEquals(fitY, view.offsetY, 0.01f);
    }

    @Test
    public void escapeRefitsAndFreesTheViewportAnimator() {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        float fitX = view.offsetX;
        // Moves the viewport away from the fit before Escape is pressed.
        view.zoomAt(2f, 10f, 10f);
        view.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        idle(1000);
        // After a second of looper time the viewport animation must have ended, freeing both its
        // animator slot and its bitmap snapshot.
        assertNull(view.viewportAnimator);
        assertNull(view.viewportBitmap);
        assertEquals(1f, view.zoomScale, 0.0001f);
        assertEquals(fitX, view.offsetX, 0.01f);
    }

    /** Runs main-looper tasks one at a time until the condition holds (Robolectric idles a demo to its end). */
    private static boolean runUntil(java.util.function.BooleanSupplier condition) {
        // Runs at most 5000 tasks one at a time, so that a state reached in the middle of the demo
        // can be seen; returns whether the condition finally holds.
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void demoEndsWithTheCheckerOpen() {
        CaliperActivity activity = start("caliper");
        NativeInstrumentView view = activity.instrumentView;
        activity.findViewById(R.id.demoButton).performClick();
        assertTrue(view.gestureInProgress);
        // The example piece ends up snapped in the jaws, which close on it.
        assertTrue(runUntil(() -> view.pieceSnapped && view.pieceContact && view.bodyWidth == 124f
                && view.caliperEngine.position == 124f));
        // The check above compares floats exactly, with 124 units as the example piece's width
        // (21.87 mm per readingRules). Twenty seconds of looper time then carries the demo to its
        // end.
        idle(20000);
        assertFalse(view.gestureInProgress);
        assertEquals(View.VISIBLE, activity.checkerPanel.getVisibility());
        assertEquals(View.GONE, activity.controlsPanel.getVisibility());
        assertFalse(view.getShowGuides());
        // Back closes the checker and brings the guides back; a second Back closes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.checkerPanel.getVisibility());
        assertTrue(view.getShowGuides());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newPieceStopsTheDemo() {
        CaliperActivity activity = start("micrometer");
        NativeInstrumentView view = activity.instrumentView;
        activity.findViewById(R.id.demoButton).performClick();
        // Waits until the demo is mid-run: the piece animator exists and the thimble has moved.
        assertTrue(runUntil(() -> view.pieceAnimator != null && view.micrometerEngine.value > 0f));
        activity.findViewById(R.id.newPieceButton).performClick();
        // The stop must be immediate, because no looper time passes between the click and this
        // check.
        assertFalse(view.gestureInProgress);
        idle(20000);
        assertFalse(view.pieceSnapped);
        assertEquals(0f, view.micrometerEngine.value, 0f);
        assertEquals(View.GONE, activity.checkerPanel.getVisibility());
        assertTrue(view.getShowGuides());
    }

    @Test
    public void readingRules() {
        CaliperEngine caliper = new CaliperEngine();
        // 124 units are 21.87 mm: 21.9 at 0.1, 21.85 at 0.05; 300 units at 0.02 are 52.90.
        assertEquals(21.9f, caliper.quantize(124f), 0.0001f);
        caliper.precision = 1;
        // 21.87 mm lies 0.02 from 21.85 and 0.03 from 21.90, so the 0.05 step rounds down.
        assertEquals(21.85f, caliper.quantize(124f), 0.0001f);
        caliper.precision = 2;
        assertEquals(52.90f, caliper.quantize(300f), 0.0001f);
        // At precision 2, quantize must agree exactly with snapToReading at a 0.02 step.
        assertEquals(NativeInstrumentView.snapToReading(123.4f, 0.02f), caliper.quantize(123.4f), 0f);
        // Positions are clamped to 0..700 units: 900 gives 700 and −3 gives 0.
        caliper.setPosition(900f);
        assertEquals(700f, caliper.position, 0f);
        caliper.setPosition(-3f);
        assertEquals(0f, caliper.position, 0f);
        MicrometerEngine micrometer = new MicrometerEngine();
        micrometer.setValue(26f);
        // The micrometer value is capped at 25, so 26 gives 25.
        assertEquals(25f, micrometer.value, 0f);
        // Pitch diameter of M10 x 1.5 over 60 degree flanks.
        assertEquals(9.0257f, MicrometerTable.computeStep(10f, 1.5f, 60), 0.0001f);
        for (MicrometerState thread : MicrometerTable.ENTRIES) {
            // Every pitch in the table must find an entry with that same pitch.
            assertEquals(thread.pitch, MicrometerTable.findEntry(thread.pitch).pitch, 0f);
        }
        // A range whose min is above its max answers min.
        assertEquals(10f, MathClamp.clamp(3f, 10f, 4f), 0f);
    }
}
