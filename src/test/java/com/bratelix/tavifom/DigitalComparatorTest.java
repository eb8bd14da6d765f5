/*
 * Robolectric tests for the digital comparator screen. They drag blocks from their stands onto the
 * table under the stylus, tap the LCD buttons on the moving arm, and capture the reading the view
 * reports through its reading callback. Scene points become view pixels through baseScale times
 * zoom plus the pan. Every helper drives the main looper in 10 ms steps, so animations advance
 * with the clock, and tests that inspect an animation halfway pause the choreographer first. The
 * last tests check the reading engine's rounding and correction and the measuring range directly.
 */
package com.bratelix.tavifom;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import unnamed.LengthUnit;
import unnamed.ReadingEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DigitalComparatorTest {

    /**
     * A one-element array lets the callback lambda store the latest reading; each test reads index
     * 0 after it acts.
     */
    private final float[] shown = new float[1];

    /** Starts the screen as the menu does and records what the display shows. */
    private ActivityController<DigitalComparatorActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DigitalComparatorActivity.class);
        ActivityController<DigitalComparatorActivity> controller =
                Robolectric.buildActivity(DigitalComparatorActivity.class, intent).setup();
        // The callback gets an untyped value that is cast to Float, and returns null as its
        // result.
        controller.get().instrumentView.setOnReadingChanged(value -> {
            shown[0] = (Float) value;
            return null;
        });
        // A 100 ms idle lets startup work settle before the first touch.
        idle(100);
        return controller;
    }

    /** Lets animations run by the clock, so a test can act while one is under way. */
    private static void frameByFrame() {
        ShadowChoreographer.setPaused(true);
    }

    /** Advances the clock in small steps, so that a paused choreographer draws a frame at each. */
    private static void idle(long millis) {
        // Runs ceil(millis / 10) steps of 10 ms: idle(1000) is 100 steps, and idle(15) is 2.
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Sends one touch event at a scene point. */
    private static void touch(DigitalComparatorView view, int action, float sceneX, float sceneY) {
        float scale = view.baseScale * view.zoom;
        long now = SystemClock.uptimeMillis();
        // Scene to view pixels: scale by baseScale times zoom, then add the pan; scene x 250 at
        // scale 0.5 with panX 10 lands at 135 px.
        MotionEvent event = MotionEvent.obtain(now, now, action, sceneX * scale + view.panX, sceneY * scale + view.panY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from one scene point to another, then lets the animations finish. */
    private static void drag(DigitalComparatorView view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single move jumps straight to the target; the one-second idle lets the drop animation
        // finish.
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle(1000);
    }

    private static void tapButton(DigitalComparatorView view, RectF button) {
        // Button rects are relative to the arm, whose top is dialScrollMm + 170.4 in scene units,
        // so the tap point follows the arm; a drag with no movement acts as a tap.
        float armTop = view.dialScrollMm + 170.4F;
        drag(view, button.centerX(), button.centerY() + armTop, button.centerX(), button.centerY() + armTop);
    }

    /** Drops a block from its stand onto the table under the stylus. */
    private static void placeOnTable(DigitalComparatorView view, boolean gauge) {
        RectF block = gauge ? view.gaugeRect : view.pieceRect;
        // Drops at scene x 250 with the block's bottom on y 1109; the gauge then lands with its
        // left edge at 150, and the demo's piece spans 150 to 350, so the blocks are 200 wide and
        // centred on 250.
        drag(view, block.centerX(), block.centerY(), 250f, 1109f - block.height() / 2f);
    }

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.001f);
        assertEquals(expected.top, actual.top, 0.001f);
        assertEquals(expected.right, actual.right, 0.001f);
        assertEquals(expected.bottom, actual.bottom, 0.001f);
    }

    /** How far a block of this height lifts the free stylus, in mm. */
    private static float lift(DigitalComparatorView view, float blockMm) {
        // The block height minus the gap between y 1109 and dialScrollMm + 969.39, divided by 3.6;
        // rangeIsALiftOf001To10Mm calls that gap term free, so a block of height free has a lift
        // of 0.
        return blockMm - (1109.0F - (view.dialScrollMm + 969.39F)) / 3.6F;
    }

    @Test
    public void blockOnTheTableGivesItsReading() {
        DigitalComparatorView view = start().get().instrumentView;
        placeOnTable(view, true);
        // The dropped gauge lands with its left edge at 150, and the display shows its lift
        // rounded by ReadingEngine.round.
        assertEquals(150f, view.gaugeRect.left, 0.01f);
        assertEquals(ReadingEngine.round(lift(view, view.gaugeBlockMm)), shown[0], 0.001f);

        // Only one block stands under the stylus: the piece sends the gauge home.
        placeOnTable(view, false);
        // makeRectFor(true) gives the gauge's stand rect; the gauge goes back there exactly and
        // stops being the active block.
        assertRect(view.makeRectFor(true), view.gaugeRect);
        assertFalse(view.gaugeIsActive);
        assertEquals(ReadingEngine.round(lift(view, view.pieceBlockMm)), shown[0], 0.001f);
    }

    @Test
    public void zeroOnTheGaugeThenThePieceShowsItsDeviation() {
        DigitalComparatorView view = start().get().instrumentView;
        placeOnTable(view, true);
        // ZERO while the gauge is measured makes its reading 0; the piece then reads the height
        // difference, within 0.006 to allow for the rounding of both readings.
        tapButton(view, DigitalComparatorView.ZERO_BUTTON_RECT);
        assertEquals(0f, shown[0], 0.001f);
        placeOnTable(view, false);
        assertEquals(view.pieceBlockMm - view.gaugeBlockMm, shown[0], 0.006f);
    }

    @Test
    public void unitAndPowerButtons() {
        DigitalComparatorView view = start().get().instrumentView;
        placeOnTable(view, true);
        float mm = shown[0];
        tapButton(view, DigitalComparatorView.UNIT_BUTTON_RECT);
        assertEquals(LengthUnit.INCH, view.engine.unit);
        // The inch reading is the millimetre reading divided by 25.4, so 2.54 mm shows as 0.1.
        assertEquals(mm / 25.4f, shown[0], 0.0001f);

        tapButton(view, DigitalComparatorView.POWER_BUTTON_RECT);
        assertFalse(view.engine.powerOn);
        // With power off, only the power button answers.
        tapButton(view, DigitalComparatorView.UNIT_BUTTON_RECT);
        assertEquals(LengthUnit.INCH, view.engine.unit);
        tapButton(view, DigitalComparatorView.POWER_BUTTON_RECT);
        assertTrue(view.engine.powerOn);
        tapButton(view, DigitalComparatorView.UNIT_BUTTON_RECT);
        assertEquals(LengthUnit.MM, view.engine.unit);
    }

    @Test
    public void blockOutOfRangeGoesBackToItsStand() {
        DigitalComparatorView view = start().get().instrumentView;
        // The column wheel raises the arm as far as it goes, out of reach of the gauge.
        float wheelY = view.dialScrollMm + 170.4F + 294f;
        // The column wheel is 294 below the arm's top; dragging it 120 up leaves dialScrollMm at
        // −20, where the gauge's height is out of range.
        drag(view, 681f, wheelY, 681f, wheelY - 120f);
        assertEquals(-20f, view.dialScrollMm, 0.001f);
        assertFalse(view.isInRange(view.gaugeBlockMm));

        placeOnTable(view, true);
        // A block out of range goes back to its stand, the piece stays unlifted, and the reading
        // stays 0.
        assertRect(view.makeRectFor(true), view.gaugeRect);
        assertFalse(view.pieceLifted);
        assertEquals(0f, shown[0], 0.001f);
    }

    @Test
    public void demoEndsWithThePieceMeasuredAndTouchesAcceptedAgain() {
        DigitalComparatorActivity activity = start().get();
        // Paused before the demo starts, so the demo's animation advances only as idle moves the
        // clock.
        frameByFrame();
        DigitalComparatorView view = activity.instrumentView;
        activity.findViewById(R.id.digitalComparatorDemo).performClick();
        idle(1000);
        // Touches are ignored while it runs.
        tapButton(view, DigitalComparatorView.POWER_BUTTON_RECT);
        assertTrue(view.engine.powerOn);

        // Nine more seconds reach the demo's end: nothing is returning, there is no magnifier
        // pulse, the gauge is home, and the piece stands on the table from 150 to 350 with its
        // bottom on 1109, showing its deviation from the gauge.
        idle(9000);
        assertFalse(view.returning);
        assertEquals(0f, view.magnifierPulse, 0f);
        assertRect(view.makeRectFor(true), view.gaugeRect);
        assertRect(new RectF(150f, 1109f - view.pieceRect.height(), 350f, 1109f), view.pieceRect);
        assertTrue(view.isPieceLifted());
        assertFalse(view.gaugeIsActive);
        assertEquals(view.pieceBlockMm - view.gaugeBlockMm, shown[0], 0.006f);

        // After the demo, taps reach the buttons again.
        tapButton(view, DigitalComparatorView.POWER_BUTTON_RECT);
        assertFalse(view.engine.powerOn);
    }

    @Test
    public void newPieceDuringTheDemoStopsIt() {
        DigitalComparatorActivity activity = start().get();
        frameByFrame();
        DigitalComparatorView view = activity.instrumentView;
        activity.findViewById(R.id.digitalComparatorDemo).performClick();
        idle(2000);
        // New piece two seconds in stops the return at once; nine seconds later both blocks are on
        // their stands and no magnifier pulse remains.
        activity.findViewById(R.id.digitalComparatorNewPiece).performClick();
        assertFalse(view.returning);
        idle(9000);
        assertEquals(0f, view.magnifierPulse, 0f);
        assertRect(view.makeRectFor(true), view.gaugeRect);
        assertRect(view.makeRectFor(false), view.pieceRect);
        assertFalse(view.pieceLifted);
    }

    @Test
    public void probeSpringsBackAndANewGrabKeepsItsTravel() {
        DigitalComparatorView view = start().get().instrumentView;
        frameByFrame();
        // The probe grip is 631 below the arm's top at x 221; moving it 20 scene units up sets a
        // manual travel of 5.56 mm.
        float probeY = view.dialScrollMm + 170.4F + 631f;
        touch(view, MotionEvent.ACTION_DOWN, 221f, probeY);
        touch(view, MotionEvent.ACTION_MOVE, 221f, probeY - 20f);
        assertEquals(5.56f, view.manualTravelMm, 0.001f);
        touch(view, MotionEvent.ACTION_UP, 221f, probeY - 20f);
        idle(100);
        float midway = view.manualTravelMm;
        // 100 ms after release the spring-back is under way, so the travel lies strictly between 0
        // and 5.56.
        assertTrue(midway > 0f && midway < 5.56f);
        // Grabbing again cancels the spring-back without zeroing the travel.
        touch(view, MotionEvent.ACTION_DOWN, 221f, probeY - 20f);
        assertEquals(midway, view.manualTravelMm, 0f);
        touch(view, MotionEvent.ACTION_UP, 221f, probeY - 20f);
        idle(1000);
        // Released again, the travel springs fully back to 0 within a second.
        assertEquals(0f, view.manualTravelMm, 0f);
    }

    @Test
    public void liftingABlockMidAnimationStartsFromWhereTheStylusIs() {
        DigitalComparatorView view = start().get().instrumentView;
        frameByFrame();
        RectF gauge = view.gaugeRect;
        // The same drop as placeOnTable, done by hand so the test can stop after 100 ms.
        float tableY = 1109f - gauge.height() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, gauge.centerX(), gauge.centerY());
        touch(view, MotionEvent.ACTION_MOVE, 250f, tableY);
        touch(view, MotionEvent.ACTION_UP, 250f, tableY);
        idle(100);
        float midway = view.dialOffset;
        assertNotEquals(0f, midway, 0.01f);
        // Halfway through, the dial offset is neither 0 nor the final offset that plateOffsetPx
        // gives for the gauge on the table; a new press on the block keeps that value instead of
        // jumping.
        assertNotEquals(view.plateOffsetPx(view.gaugeRect), midway, 0.01f);
        touch(view, MotionEvent.ACTION_DOWN, 250f, tableY);
        assertEquals(midway, view.dialOffset, 0f);
    }

    @Test
    public void unitAndZeroErrorSurviveARestartAndBackCloses() {
        ActivityController<DigitalComparatorActivity> first = start();
        DigitalComparatorView view = first.get().instrumentView;
        // Sets inches and three zero-error divisions, then tears the activity down so the second
        // start must load both from storage.
        tapButton(view, DigitalComparatorView.UNIT_BUTTON_RECT);
        view.setZeroErrorDivisions(3);
        first.pause().stop().destroy();

        DigitalComparatorActivity second = start().get();
        assertEquals(LengthUnit.INCH, second.instrumentView.engine.unit);
        assertEquals(3, second.instrumentView.engine.zeroErrorDivisions);

        // With no panel open, back finishes the screen.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void readingEngineRoundsToTheResolutionAndCountsZeroErrorInSteps() {
        // Rounds to 0.01: 1.2341 becomes 1.23, and −0.0512 becomes −0.05.
        assertEquals(1.23f, ReadingEngine.round(1.2341f), 0f);
        assertEquals(-0.05f, ReadingEngine.round(-0.0512f), 0f);
        ReadingEngine engine = new ReadingEngine();
        engine.zeroErrorDivisions = -3;
        // Each division is worth 0.01 here, so −3 divisions give a correction of −0.03.
        assertEquals(-0.03f, engine.correction(), 0f);
    }

    @Test
    public void rangeIsALiftOf001To10Mm() {
        DigitalComparatorView view = start().get().instrumentView;
        // A block of height free gives a lift of 0 and is out of range; free + 0.02 through free +
        // 9.99 are in range and free + 10.05 is out, around the 0.01 to 10 mm limits in the test's
        // name.
        float free = (1109.0F - (view.dialScrollMm + 969.39F)) / 3.6F;
        assertFalse(view.isInRange(free));
        assertTrue(view.isInRange(free + 0.02f));
        assertTrue(view.isInRange(free + 9.99f));
        assertFalse(view.isInRange(free + 10.05f));
    }
}
