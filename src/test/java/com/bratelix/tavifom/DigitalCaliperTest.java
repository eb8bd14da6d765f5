/*
 * Robolectric tests for the digital caliper screen that drive the drawn instrument through real
 * touch, wheel and key events. Helpers turn canvas coordinates into view pixels with the view's
 * offset, base scale and zoom, and idle the main looper so posted and delayed work runs. They read
 * the LCD by drawing the scene into a canvas that records text. The job tests follow a user
 * through seating a piece, closing the jaws on it, the LCD buttons, the zero error dialog, the
 * checker panel and the demo. The rule tests check the arithmetic between true sizes, canvas units
 * and the display.
 */
package com.bratelix.tavifom;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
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

import unnamed.CaliperEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A fixed 800 by 400 dp landscape screen keeps the view's size, and so its scale and offsets, the
 * same in every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class DigitalCaliperTest {

    /**
     * Kept so a test can tear the activity down and start a new one to check persisted settings.
     */
    private ActivityController<DigitalCaliperActivity> controller;
    private DigitalCaliperActivity activity;
    private DigitalCaliperView view;

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalCaliperActivity.class);
        // visible() attaches the window, so the view is measured and laid out; without it the
        // width check below fails and every coordinate conversion would be off.
        controller = Robolectric.buildActivity(DigitalCaliperActivity.class, intent).setup().visible();
        activity = controller.get();
        view = activity.instrumentView;
        // The one-second idle lets work posted during startup finish before any event is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.getWidth() > 0);
    }

    // ----- touch helpers (canvas coordinates) -----

    private float sx(float x) {
        // Canvas x to view pixels: scale by baseScale times zoom, then add offsetX; at zoom 1 and
        // baseScale 0.5, canvas x 100 lands at offsetX + 50.
        return view.offsetX + x * view.baseScale * view.zoom;
    }

    private float sy(float y) {
        return view.offsetY + y * view.baseScale * view.zoom;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer with no meta state at the converted point; recycled after dispatch because
        // obtain takes events from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, sx(x), sy(y), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Waits after the press before moving, so work the view posts on a press can run; four
        // equal steps then reach the target, e.g. x from 100 to 500 passes 200, 300, 400 and 500.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4f, y0 + (y1 - y0) * i / 4f);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        // The idle after release lets settling work finish before the test reads any state.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Taps an LCD button: its rect is in layer coordinates, shifted by the cursor and -100. */
    private void tap(android.graphics.RectF layerRect) {
        // translateRect gives the button's rect in canvas coordinates, and the tap hits its
        // centre.
        android.graphics.RectF r = view.translateRect(layerRect);
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        // Keeps two taps from making a double tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void seatPiece() {
        // Drags from the piece's centre to canvas y 300 and an x half a piece width right of
        // 68.228, so the drop point is centred on a piece whose left edge is at 68.228.
        drag(view.pieceX + view.pieceWidth / 2f, view.pieceY + view.pieceHeight / 2f, 68.228f + view.pieceWidth / 2f, 300f);
        assertTrue(view.pieceSelected);
        // Picking the piece up opened the jaws
        assertEquals(450f, view.engine.position, 0.001f);
    }

    /** Drags the cursor by its readout area well past the piece, so it stops on it. */
    private void closeCursorOnPiece() {
        // Starts 275 canvas units right of the jaw position at height 153 and drags 600 units
        // left; the callers then check that the view stopped the cursor at the piece.
        float y = 153f;
        float x = view.engine.position + 275f;
        drag(x, y, x - 600f, y);
    }

    /** The texts the LCD draws (empty when the display is off). */
    private List<String> display() {
        final List<String> texts = new ArrayList<>();
        // A 10 by 10 bitmap only backs the canvas; this canvas records the text of
        // drawText(String, float, float, Paint) and drops the drawing, and calls to other drawText
        // overloads are not recorded. Texts come back in drawing order, which the tests rely on:
        // index 0 is the value and index 1 the unit.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.drawScene(canvas);
        return texts;
    }

    private String mm(float value) {
        // Three decimals with a dot whatever the default locale, to match the LCD's millimetre
        // text.
        return String.format(Locale.US, "%.3f", value);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // A short idle lets a posted reaction to the click run before the next assertion.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void typeKeys(String keys) {
        GridLayout grid = activity.findViewById(R.id.digitalCheckerKeyGrid);
        // For each character, clicks every grid key with that exact label; a character with no key
        // is skipped without error. In the checker test, a leading C clears the previous entry.
        for (char c : keys.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Button key = (Button) grid.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(c))) key.performClick();
            }
        }
    }

    private static Button findButton(View root, String text) {
        // Depth-first search that returns the first button with a matching label, or null if there
        // is none.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ----- jobs -----

    @Test
    public void cursorDraggedOntoSeatedPieceShowsItsSize() {
        start();
        // Before anything moves, the LCD reads 0.000.
        assertEquals(mm(0f), display().get(0));
        seatPiece();
        closeCursorOnPiece();
        // The cursor stopped with its position equal to the piece width, and the LCD shows that
        // reading followed by its unit.
        assertTrue(view.pieceContact);
        assertEquals(view.pieceWidth, view.engine.position, 0.0001f);
        assertEquals(mm(view.reading), display().get(0));
        assertEquals("mm", display().get(1));
    }

    @Test
    public void lcdButtonsUnitZeroAndPower() {
        start();
        seatPiece();
        closeCursorOnPiece();
        // Finishing a measurement opens the checker and locks input, as the checker test shows, so
        // the checker is closed before the LCD is tapped.
        click(R.id.digitalCloseCheckerButton);
        float reading = view.reading;
        tap(DigitalCaliperView.UNIT_BUTTON_RECT);
        // Inches show five decimals: a 20.000 mm reading becomes 20 / 25.4 = 0.78740.
        assertEquals(String.format(Locale.US, "%.5f", reading / 25.4f), display().get(0));
        assertEquals("in", display().get(1));
        tap(DigitalCaliperView.UNIT_BUTTON_RECT);
        // Back in millimetres, ZERO makes the current jaw position read 0.000.
        tap(DigitalCaliperView.ZERO_BUTTON_RECT);
        assertEquals(mm(0f), display().get(0));
        tap(DigitalCaliperView.POWER_BUTTON_RECT);
        assertTrue(display().isEmpty());
        // UNIT is ignored while the display is off
        tap(DigitalCaliperView.UNIT_BUTTON_RECT);
        // Turning the power back on keeps the zero and the mm unit that were set before power off.
        tap(DigitalCaliperView.POWER_BUTTON_RECT);
        assertEquals(mm(0f), display().get(0));
        assertEquals("mm", display().get(1));
    }

    @Test
    public void zeroErrorDialogIsAppliedAndSurvivesRestart() {
        start();
        click(R.id.digitalZeroErrorButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View content = dialog.getWindow().getDecorView();
        Button plus = findButton(content, "+");
        // Seven presses stop at 5 divisions; one minus then leaves 4, and with closed jaws the
        // display shows 4 × 0.001 = 0.004 mm.
        for (int i = 0; i < 7; i++) plus.performClick();
        // The view's setter stops at +5 divisions
        assertEquals(5, view.getEngine().zeroErrorDivisions);
        findButton(content, "\u2212").performClick();
        assertEquals(mm(0.004f), display().get(0));
        // The dialog shows the correction alone and the change from a 0.000 reading to the
        // corrected one.
        assertTrue(containsText(content, "+0.004 mm"));
        assertTrue(containsText(content, "0.000 mm \u2192 +0.004 mm"));
        // Switching to inches before closing lets the restart check that the unit was stored as
        // well.
        tap(DigitalCaliperView.UNIT_BUTTON_RECT);
        dialog.dismiss();
        // The full teardown means the next start must get its state from storage, not from the old
        // view.
        controller.pause().stop().destroy();

        start();
        assertEquals(4, view.getEngine().zeroErrorDivisions);
        // After the restart there are 4 divisions and the unit is inches: 0.004 / 25.4 ≈ 0.00016
        // at five decimals.
        assertEquals(String.format(Locale.US, "%.5f", 0.004f / 25.4f), display().get(0));
    }

    private static boolean containsText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (containsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void checkerOpensOnFinishedMeasurementAndGradesAgainstTrueSize() {
        start();
        assertEquals(View.GONE, activity.checkerPanel.getVisibility());
        // Two divisions add 0.002 mm to what the LCD shows, while reading stays the true size.
        view.setZeroErrorDivisions(2);
        seatPiece();
        closeCursorOnPiece();
        // Contact opens the checker in place of the controls and locks the instrument's input.
        assertEquals(View.VISIBLE, activity.checkerPanel.getVisibility());
        assertEquals(View.GONE, activity.controls.getVisibility());
        assertTrue(view.inputLocked);
        assertEquals(activity.getString(R.string.native_check_measurement), activity.checkerTitle.getText().toString());
        assertEquals(activity.getString(R.string.native_check), activity.checkButton.getText().toString());
        // The expected answer is the true size; the feedback texts quote it with its unit.
        String size = mm(view.reading);

        click(R.id.digitalCheckButton);
        // Checking with nothing typed asks for a reading instead of grading.
        assertEquals(activity.getString(R.string.native_enter_reading), activity.feedbackText.getText().toString());

        // The display shows the zero error added: that value is wrong
        typeKeys(mm(view.reading + 0.002f));
        click(R.id.digitalCheckButton);
        assertEquals(activity.getString(R.string.native_wrong_value_format, size + " mm"), activity.feedbackText.getText().toString());
        assertEquals(android.graphics.Color.RED, activity.feedbackText.getCurrentTextColor());

        // C clears the wrong entry first, so afterwards the input holds exactly the true size.
        typeKeys("C" + size);
        assertEquals(size, activity.checkerInput.getText().toString());
        click(R.id.digitalCheckButton);
        assertEquals(activity.getString(R.string.native_correct_value_format, size + " mm"), activity.feedbackText.getText().toString());

        // Back closes the checker first, then the screen
        activity.onBackPressed();
        assertEquals(View.GONE, activity.checkerPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
        assertFalse(view.inputLocked);
        assertEquals("", activity.enteredText);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoSeatsThePieceAndMeasuresIt() {
        start();
        activity.findViewById(R.id.digitalDemoButton).performClick();
        // The demo starts zeroing at once; within three idle seconds it has seated and measured
        // the piece.
        assertTrue(view.zeroing);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(view.zeroing);
        assertTrue(view.pieceSelected);
        assertTrue(view.pieceContact);
        assertEquals(view.pieceWidth, view.engine.position, 0.0001f);
        assertEquals(mm(view.reading), display().get(0));

        // A New piece during the demo stops it
        activity.findViewById(R.id.digitalDemoButton).performClick();
        activity.findViewById(R.id.digitalNewPieceButton).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(view.zeroing);
        assertFalse(view.pieceSelected);
        // New piece puts the jaws back at 0 and leaves no piece selected.
        assertEquals(0f, view.engine.position, 0f);
    }

    @Test
    public void magnifierToggles() {
        start();
        click(R.id.digitalMagnifierButton);
        assertTrue(view.getMagnifierEnabled());
        click(R.id.digitalMagnifierButton);
        assertFalse(view.getMagnifierEnabled());
    }

    @Test
    public void wheelZoomsAndEscapeFitsTheCentredScene() {
        start();
        // Expected left offset when the 1134-unit-wide scene is centred horizontally at zoom 1;
        // e.g. a view 800 px wide at baseScale 0.5 gives (800 − 567) / 2 = 116.5.
        float centred = (view.getWidth() - 1134f * view.baseScale) / 2f;
        assertEquals(centred, view.offsetX, 0.5f);
        // One wheel notch at a third of the view multiplies the zoom by 1.14.
        wheel(view.getWidth() / 3f, view.getHeight() / 3f, 1f);
        assertEquals(1.14f, view.zoom, 0.001f);
        // Escape, once the idle has run, restores zoom 1 with the scene centred horizontally and
        // its top at 0.
        view.onKeyDown(android.view.KeyEvent.KEYCODE_ESCAPE,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ESCAPE));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, view.zoom, 0.0001f);
        assertEquals(centred, view.offsetX, 0.5f);
        assertEquals(0f, view.offsetY, 0.5f);
    }

    @Test
    @Config(qualifiers = "w760dp-h360dp-land-xxhdpi")
    public void restingPieceLiesWholeAndClearOfTheControlsOnALandscapePhone() {
        start();
        // The view and the controls are both children of the framed root.
        android.graphics.RectF piece = new android.graphics.RectF(view.getLeft() + sx(view.pieceX),
                view.getTop() + sy(view.pieceY), view.getLeft() + sx(view.pieceX + view.pieceWidth),
                view.getTop() + sy(view.pieceY + view.pieceHeight));
        View controls = activity.controls;
        // Both rects are in the framed root's coordinates: the piece through sx and sy plus the
        // view's left and top, and the controls from their own bounds.
        assertFalse(android.graphics.RectF.intersects(piece, new android.graphics.RectF(controls.getLeft(),
                controls.getTop(), controls.getRight(), controls.getBottom())));
        // Only the left and bottom edges are checked against the view.
        assertTrue(piece.left >= 0 && piece.bottom <= view.getBottom());
    }

    private void wheel(float screenX, float screenY, float notch) {
        // Builds a one-pointer mouse scroll event with the notch on AXIS_VSCROLL; scroll events go
        // through dispatchGenericMotionEvent, not the touch path.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = screenX;
        coords[0].y = screenY;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, notch);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, props, coords, 0, 0, 1f, 1f, 0, 0,
                android.view.InputDevice.SOURCE_MOUSE, 0);
        view.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    // ----- rules -----

    @Test
    public void everyPieceSizeReadsBackExactlyAtContact() {
        // reset() turns the true size into canvas units with snap; the display turns them back
        for (int thousandths = 11500; thousandths <= 28000; thousandths++) {
            // Covers 11.500 to 28.000 mm in 0.001 steps, 16,501 sizes; snap gives canvas units,
            // and multiplying by 169.3 / 960 converts back before round3 rounds to three decimals.
            float reading = thousandths / 1000f;
            float shown = CaliperEngine.round3(CaliperEngine.snap(reading) * 169.3f / 960f);
            // Formatted strings are compared, so float noise beyond the third decimal does not
            // count; 20.000 must print as 20.000, not 19.999.
            assertEquals(mm(reading), mm(shown));
        }
    }

    @Test
    public void keyStepsMoveByOneThousandthAndZeroOffsetCountsTheZeroError() {
        start();
        view.setZeroErrorDivisions(-3);
        // Places the jaws at 20 mm in canvas units directly, without touch.
        view.engine.position = CaliperEngine.snap(20f);
        view.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        // One right step adds 0.001 mm and −3 divisions subtract 0.003: 20.001 − 0.003 = 19.998.
        assertEquals(mm(20.001f - 0.003f), display().get(0));
        tap(DigitalCaliperView.ZERO_BUTTON_RECT);
        // ZERO makes the corrected reading the new 0.000, so one left step shows −0.001; readings
        // below the zero point are shown as negative.
        assertEquals(mm(0f), display().get(0));
        view.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(mm(-0.001f), display().get(0));
    }
}
