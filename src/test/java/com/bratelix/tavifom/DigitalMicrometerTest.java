/*
 * Drives DigitalMicrometerActivity under Robolectric in an 800 × 400 dp landscape configuration.
 * It feeds synthetic touch, mouse-wheel and key events into its DigitalMicrometerView, then checks
 * the view's state fields and the LCD text. The helpers take content coordinates and convert them
 * with the view's offset, base scale and zoom, so they only work after start() has laid the view
 * out. display() captures the strings the view draws rather than reading a widget, which is why
 * LCD checks read index 0 for the value and index 1 for the unit. The last test uses
 * MicrometerEngine directly without any activity.
 */
package com.bratelix.tavifom;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.MicrometerEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class DigitalMicrometerTest {

    /**
     * Set by start(); the zero-error test calls start() a second time, after which these fields
     * point at the recreated activity and view.
     */
    private ActivityController<DigitalMicrometerActivity> controller;
    private DigitalMicrometerActivity activity;
    private DigitalMicrometerView view;

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalMicrometerActivity.class);
        // visible() attaches the window so the view gets measured and laid out; without it
        // getWidth() stays 0 and every content-to-screen mapping in the helpers would collapse
        // onto the offset.
        controller = Robolectric.buildActivity(DigitalMicrometerActivity.class, intent).setup().visible();
        activity = controller.get();
        view = activity.instrumentView;
        // Runs whatever the activity posted during setup before the tests read offsets or scales.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.getWidth() > 0);
    }

    // ----- helpers (content coordinates) -----

    private void touch(int action, float x, float y) {
        // Content units map to screen pixels as offset + x × baseScale × zoom; with offsetX 10,
        // baseScale 0.5 and zoom 2, content x 100 becomes pixel 110.
        float scale = view.baseScale * view.zoom;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.offsetX + x * scale, view.offsetY + y * scale, 0);
        view.dispatchTouchEvent(event);
        // The obtained event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Lets 400 ms of main-looper time pass after the press, so anything the view posts on a
        // held press runs before the moves arrive.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Four moves at quarter steps; for the thimble drag from y 74 to -2926 they land at -676,
        // -1426, -2176 and -2926.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4f, y0 + (y1 - y0) * i / 4f);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private void tap(RectF rect) {
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void seatPiece() {
        float grabX = view.pieceX + view.pieceWidth / 2f;
        float grabY = view.pieceY + view.pieceHeight / 2f;
        // The grab point is the piece centre, so releasing at 191 + width/2, 40 + height/2 moves
        // the piece's top-left corner to (191, 40) in content units.
        drag(grabX, grabY, 191f + view.pieceWidth / 2f, 40f + view.pieceHeight / 2f);
        assertTrue(view.engaged);
        // Seating sets the engine value to the current reading plus 2, capped at 25: a reading of
        // 8.5 expects 10.5, and a reading of 24 expects 25.
        assertEquals(Math.min(view.reading + 2f, 25f), view.engine.value, 0.0001f);
    }

    /** Drags the thimble up (closing) far beyond the piece. */
    private void turnThimbleOntoPiece() {
        drag(1000f, 74f, 1000f, 74f - 3000f);
    }

    /**
     * A positive notch is one wheel step up and a negative one a step down; in these tests -1 over
     * the thimble opens it and +1 elsewhere zooms in.
     */
    private void wheel(float x, float y, float notch) {
        float scale = view.baseScale * view.zoom;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = 0;
        // The mouse tool type together with SOURCE_MOUSE makes this a wheel scroll, which reaches
        // the view through dispatchGenericMotionEvent rather than the touch path.
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = view.offsetX + x * scale;
        coords[0].y = view.offsetY + y * scale;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, notch);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
        view.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    /** The texts the LCD draws (empty when it is off). */
    private List<String> display() {
        final List<String> texts = new ArrayList<>();
        // Canvas subclass that records text instead of painting it; all other drawing still lands
        // on a throwaway 10 × 10 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // drawBody is called on its own, so only the instrument body is drawn, not the whole view.
        view.drawBody(canvas);
        return texts;
    }

    private static String mm(float value) {
        // Locale.US keeps the decimal point a dot whatever the device locale; 8.0017 becomes
        // "8.002".
        return String.format(Locale.US, "%.3f", value);
    }

    private static Button findButton(View root, String text) {
        // Depth-first search that returns the first Button whose text equals the label, or null if
        // none matches; contentEquals compares styled text by its characters.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean containsText(View root, String text) {
        // Same depth-first walk as findButton, but it accepts any TextView and only reports
        // whether a match exists.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (containsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // ----- jobs -----

    @Test
    public void thimbleTurnedOntoSeatedPieceShowsItsSize() {
        start();
        // The resolution label must already be filled from the format resource with 0.001 as soon
        // as the screen starts.
        assertEquals(activity.getString(R.string.native_current_precision_format, "0.001"),
                ((TextView) activity.findViewById(R.id.digitalMicrometerResolution)).getText().toString());
        seatPiece();
        turnThimbleOntoPiece();
        assertTrue(view.pieceContact);
        // With the spindle stopped on the piece, the LCD shows the reading with three decimals,
        // followed by the mm unit.
        assertEquals(mm(view.reading), display().get(0));
        assertEquals("mm", display().get(1));
        // One wheel notch down over the thimble opens it by 0.01 mm
        wheel(1000f, 74f, -1f);
        assertEquals(mm(view.reading + 0.01f), display().get(0));
        // Opening by 0.01 mm leaves the piece, so contact must clear as well.
        assertFalse(view.pieceContact);
    }

    @Test
    public void lcdButtonsUnitZeroAndPower() {
        start();
        seatPiece();
        turnThimbleOntoPiece();
        // Captured before the unit switch, so the inch value is checked against the same spindle
        // position.
        float reading = view.reading;
        tap(DigitalMicrometerView.unitButtonRect);
        // Inches are shown with five decimals: a reading of 10.000 mm appears as 0.39370.
        assertEquals(String.format(Locale.US, "%.5f", reading / 25.4f), display().get(0));
        assertEquals("in", display().get(1));
        tap(DigitalMicrometerView.unitButtonRect);
        // Zero makes the present position the LCD origin, so the display reads 0.000 without the
        // spindle moving.
        tap(DigitalMicrometerView.zeroButtonRect);
        assertEquals(mm(0f), display().get(0));
        tap(DigitalMicrometerView.powerButtonRect);
        // With power off, no text is drawn at all.
        assertTrue(display().isEmpty());
        tap(DigitalMicrometerView.unitButtonRect);
        tap(DigitalMicrometerView.powerButtonRect);
        // After power returns, the LCD must read 0.000 in mm, so the zero survives the power cycle
        // and the unit tap made while off leaves mm showing.
        assertEquals(mm(0f), display().get(0));
        assertEquals("mm", display().get(1));
    }

    @Test
    public void zeroErrorDialogIsAppliedAndSurvivesRestart() {
        start();
        activity.findViewById(R.id.digitalMicrometerZeroError).performClick();
        // The zero-error button opens an AlertDialog, whose content is searched below for its
        // buttons and texts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        Button minus = findButton(content, "\u2212");
        for (int i = 0; i < 7; i++) minus.performClick();
        // Seven presses of the minus button leave -5 divisions.
        assertEquals(-5, view.getEngine().zeroErrorDivisions);
        findButton(content, "+").performClick();
        // One press of + brings the count to -4, which the LCD shows as -0.004 with the spindle
        // untouched, so one division is 0.001 mm; the dialog shows the same shift.
        assertEquals(mm(-0.004f), display().get(0));
        assertTrue(containsText(content, "-0.004 mm"));
        assertTrue(containsText(content, "0.000 mm \u2192 -0.004 mm"));
        // Switching the LCD to inches before closing lets the restart check that the unit is kept
        // as well as the zero error.
        tap(DigitalMicrometerView.unitButtonRect);
        dialog.dismiss();
        // Full teardown; the next start() builds a fresh activity and view, so the values below
        // must be restored by the new screen.
        controller.pause().stop().destroy();

        start();
        assertEquals(-4, view.getEngine().zeroErrorDivisions);
        // -0.004 / 25.4 is about -0.000157, which prints as -0.00016.
        assertEquals(String.format(Locale.US, "%.5f", -0.004f / 25.4f), display().get(0));
    }

    @Test
    public void demoSeatsThePieceAndMeasuresIt() {
        start();
        activity.findViewById(R.id.digitalMicrometerDemo).performClick();
        // The view is locked while the demo runs, and freed once three seconds have passed with
        // the piece seated and in contact.
        assertTrue(view.locked);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(view.locked);
        assertTrue(view.engaged);
        assertTrue(view.pieceContact);
        assertEquals(mm(view.reading), display().get(0));

        // A New piece during the demo stops it
        activity.findViewById(R.id.digitalMicrometerDemo).performClick();
        // Pressing New piece during a second demo run must end the demo with the piece out and the
        // spindle back at 0.
        activity.findViewById(R.id.digitalMicrometerNewPiece).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(view.locked);
        assertFalse(view.engaged);
        assertEquals(0f, view.engine.value, 0f);
    }

    @Test
    public void magnifierTogglesAndBackClosesTheScreen() {
        start();
        activity.findViewById(R.id.digitalMicrometerMagnifier).performClick();
        assertTrue(view.getMagnifierEnabled());
        activity.findViewById(R.id.digitalMicrometerMagnifier).performClick();
        assertFalse(view.getMagnifierEnabled());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wheelAwayFromThimbleZoomsAndEscapeFitsTheCentredScene() {
        start();
        // The expected horizontal offset centres a span of 1212 content units, scaled by
        // baseScale, within the view width.
        float centred = (view.getWidth() - 1212f * view.baseScale) / 2f;
        assertEquals(centred, view.offsetX, 0.5f);
        // One notch up at a point away from the thimble zooms instead of turning, raising zoom
        // from 1 to 1.12.
        wheel(300f, 420f, 1f);
        assertEquals(1.12f, view.zoom, 0.001f);
        // Escape is sent straight to onKeyDown; after the looper runs, zoom returns to 1 and the
        // offset returns to the centred value.
        view.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, view.zoom, 0.0001f);
        assertEquals(centred, view.offsetX, 0.5f);
    }

    // ----- rules -----

    @Test
    public void spindleStopsOnTheSeatedPieceAndKeyStepsAreOneThousandth() {
        start();
        seatPiece();
        turnThimbleOntoPiece();
        // The engine value stops at the reading even though the drag went 3000 units past the
        // piece.
        assertEquals(view.reading, view.engine.value, 0.0001f);
        // Closing further is held at the piece, still in contact
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(view.reading, view.engine.value, 0.0001f);
        assertTrue(view.pieceContact);
        // DPAD_DOWN opens the spindle by one step of 0.001 mm, which the LCD shows as the reading
        // plus 0.001.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(mm(view.reading + 0.001f), display().get(0));
    }

    @Test
    public void spindleTravelIsZeroToTwentyFiveMillimetres() {
        MicrometerEngine engine = new MicrometerEngine();
        // setValue clamps into 0..25: -1 becomes 0 and 26 becomes 25.
        engine.setValue(-1f);
        assertEquals(0f, engine.value, 0f);
        engine.setValue(26f);
        assertEquals(25f, engine.value, 0f);
        // snap rounds to the nearest 0.001: 8.0017 becomes 8.002.
        assertEquals(8.002f, MicrometerEngine.snap(8.0017f), 0f);
    }
}
