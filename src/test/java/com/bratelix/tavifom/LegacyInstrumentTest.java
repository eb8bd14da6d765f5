/*
 * Drives LegacyInstrumentActivity, which shows one of three instruments chosen by the
 * legacy_instrument extra: the external dial comparator, the dial indicator on a stand or the
 * bevel protractor. Touches go straight to LegacyInstrumentView.onTouchEvent. Because the view
 * maps them with the origin and scale of its last draw, every start and every drag ends by drawing
 * the view into a bitmap. Outcomes are checked through the reading text, the bar rectangles and
 * the ExternalScale, IndicatorState and BevelState fields, and the last tests use those state
 * classes alone. The default configuration is mdpi, so dp and pixels coincide.
 */
package com.bratelix.tavifom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BevelState;
import unnamed.ExternalScale;
import unnamed.IndicatorState;
import unnamed.MeasurementMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi")
public class LegacyInstrumentTest {

    private static LegacyInstrumentActivity start(String instrument) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LegacyInstrumentActivity.class)
                .putExtra("legacy_instrument", instrument);
        // setup() creates and lays out the screen; the idle then runs posted work before the first
        // draw.
        LegacyInstrumentActivity activity = Robolectric.buildActivity(LegacyInstrumentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The first draw sets drawOriginX, drawOriginY and drawScale, which drag() needs.
        draw(activity.instrumentView);
        return activity;
    }

    private static void draw(LegacyInstrumentView view) {
        // A bitmap the size of the view is enough for the view to compute its drawing origin and
        // scale.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(LegacyInstrumentView view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // onTouchEvent is called directly, bypassing dispatch and any parent interception.
        view.onTouchEvent(event);
        event.recycle();
    }

    // Drags in drawing units, as the view maps touches with its last drawn origin and scale.
    private static void drag(LegacyInstrumentView view, float fromX, float fromY, float toX, float toY) {
        // Drawing units map to pixels as origin + unit × drawScale; with origin 40 and scale 0.5,
        // unit 300 is pixel 190.
        float originX = view.drawOriginX;
        float originY = view.drawOriginY;
        float scale = view.drawScale;
        touch(view, MotionEvent.ACTION_DOWN, originX + fromX * scale, originY + fromY * scale);
        for (int i = 1; i <= 4; i++) {
            float t = i / 4.0f;
            touch(view, MotionEvent.ACTION_MOVE, originX + (fromX + (toX - fromX) * t) * scale, originY + (fromY + (toY - fromY) * t) * scale);
        }
        touch(view, MotionEvent.ACTION_UP, originX + toX * scale, originY + toY * scale);
        // The idle lets anything started on release finish, and the redraw refreshes the mapping
        // for the next drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(view);
    }

    // Drags a bar by its centre so that its bottom lands on the given point.
    private static void dragBar(LegacyInstrumentView view, RectF bar, float left, float bottom) {
        // Aiming the centre at (left + width/2, bottom - height/2) puts the bar's left edge at
        // left and its bottom at bottom; a 40 × 60 bar sent to (100, 287) is released with its
        // centre at (120, 257).
        drag(view, bar.centerX(), bar.centerY(), left + bar.width() / 2, bottom - bar.height() / 2);
    }

    private static String reading(LegacyInstrumentActivity activity) {
        return ((TextView) activity.findViewById(R.id.legacyReading)).getText().toString();
    }

    private static String expected(LegacyInstrumentActivity activity, String format, float value) {
        // Formats with Locale.US so the expected string matches whatever the device locale, then
        // wraps it in the reading format resource.
        return activity.getString(R.string.native_reading_format, String.format(Locale.US, format, value));
    }

    @Test
    public void externalComparatorReadsASeatedBarDirectAndRelative() {
        LegacyInstrumentActivity activity = start("external_dial_comparator");
        LegacyInstrumentView view = activity.instrumentView;
        ExternalScale external = view.external;
        // Dropping the bar at this spot seats it, and direct mode then reads the piece size with
        // two decimals.
        dragBar(view, view.primaryRect, 100, 287);
        assertTrue(external.seated);
        assertEquals(expected(activity, "%.2f mm", external.pieceSize), reading(activity));

        // The secondary button switches to relative mode and clears the seating.
        activity.findViewById(R.id.legacySecondary).performClick();
        assertEquals(MeasurementMode.RELATIVE, external.mode);
        assertFalse(external.seated);
        // Seated alone, the gauge bar reads +0.00 in relative mode.
        dragBar(view, view.externalGaugeRect, 100, 287);
        assertEquals(expected(activity, "%+.2f mm", 0.0f), reading(activity));
        // Dropping the piece on the same spot seats it and unseats the gauge, whose bar must end
        // with its left edge at 20; the reading is the signed piece minus gauge.
        dragBar(view, view.relativePieceRect, 100, 287);
        assertTrue(external.seated && !external.gaugeSeated);
        assertEquals(20.0f, view.externalGaugeRect.left, 0.01f);
        assertEquals(expected(activity, "%+.2f mm", external.pieceSize - external.gaugeSize), reading(activity));

        // Help makes the instruction text visible.
        activity.findViewById(R.id.legacyHelp).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legacyInstruction).getVisibility());
    }

    @Test
    public void externalDemoSeatsThePieceUnlessCancelled() {
        LegacyInstrumentActivity activity = start("external_dial_comparator");
        LegacyInstrumentView view = activity.instrumentView;
        activity.findViewById(R.id.legacyDemo).performClick();
        // Four seconds of looper time let the demo run to its end with the piece seated.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(view.external.seated);
        assertEquals(expected(activity, "%.2f mm", view.external.pieceSize), reading(activity));

        // Hiding the help stops a running demo, which must not seat the piece as it ends.
        activity.findViewById(R.id.legacyNewPiece).performClick();
        activity.findViewById(R.id.legacyDemo).performClick();
        activity.findViewById(R.id.legacyHelp).performClick();
        activity.findViewById(R.id.legacyHelp).performClick();
        // Even after the time the first demo needed, the piece stays unseated.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(view.external.seated);
    }

    @Test
    public void standReadsTheDeviationAndRezeroesWithTheBezel() {
        LegacyInstrumentActivity activity = start("dial_indicator_stand");
        LegacyInstrumentView view = activity.instrumentView;
        IndicatorState indicator = view.indicator;
        // On the stand, the seated gauge reads +0.00.
        dragBar(view, view.indicatorGaugeRect, 150, 1109);
        assertTrue(indicator.seated && indicator.gaugeSeated);
        assertEquals(expected(activity, "%+.2f mm", 0.0f), reading(activity));

        // Replacing the gauge with the piece shows the signed deviation, piece minus gauge.
        dragBar(view, view.indicatorPieceRect, 150, 1109);
        assertTrue(indicator.seated && !indicator.gaugeSeated);
        float deviation = indicator.pieceSize - indicator.gaugeSize;
        assertEquals(expected(activity, "%+.2f mm", deviation), reading(activity));

        // Turning the bezel on the ring at radius 170 takes the seated piece as the new zero.
        float centreY = view.getDialShift() + 306.15f;
        // The drag runs from (-170, 0) to (-120, +120) relative to the dial centre; both points
        // are about 170 from it, so the drag follows the ring through 45°.
        drag(view, 228.86f - 170, centreY, 228.86f - 120, centreY + 120);
        assertEquals(expected(activity, "%+.2f mm", 0.0f), reading(activity));
        // The bezel turn stores the current reading as the reference.
        assertEquals(indicator.reading(), indicator.reference, 0.0001f);

        // The top knob lifts the probe by 3.6 units a millimetre; released, it springs back.
        float knobX = view.drawOriginX + 228 * view.drawScale;
        // The knob position is given in drawing units and converted to pixels by hand, because
        // touch() takes pixels.
        float knobY = view.drawOriginY + (view.getDialShift() + 100) * view.drawScale;
        touch(view, MotionEvent.ACTION_DOWN, knobX, knobY);
        touch(view, MotionEvent.ACTION_MOVE, knobX, knobY - 0.9f * view.drawScale);
        // A 0.9-unit lift at 3.6 units per millimetre is 0.25 mm, shown against the new zero.
        assertEquals(expected(activity, "%+.2f mm", 0.25f), reading(activity));
        touch(view, MotionEvent.ACTION_UP, knobX, knobY - 0.9f * view.drawScale);
        // After release, the spring-back finishes within a second of looper time, leaving travel
        // at 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.0f, indicator.travel, 0.0f);
        assertEquals(expected(activity, "%+.2f mm", 0.0f), reading(activity));
    }

    @Test
    public void standDemoEndsWithThePieceZeroedOnTheGauge() {
        LegacyInstrumentActivity activity = start("dial_indicator_stand");
        LegacyInstrumentView view = activity.instrumentView;
        IndicatorState indicator = view.indicator;
        activity.findViewById(R.id.legacyDemo).performClick();
        // Ten seconds let the stand demo finish.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(indicator.seated && !indicator.gaugeSeated);
        // The piece ends with its bottom on the same line the manual steps used for both bars.
        assertEquals(1109.0f, view.indicatorPieceRect.bottom, 0.01f);
        assertEquals(expected(activity, "%+.2f mm", indicator.pieceSize - indicator.gaugeSize), reading(activity));
    }

    @Test
    public void bevelReadsDegreesAndMinutesInFiveMinuteSteps() {
        LegacyInstrumentActivity activity = start("bevel_protractor");
        LegacyInstrumentView view = activity.instrumentView;
        // The bevel protractor has no secondary action, so its button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.legacySecondary).getVisibility());
        // The false flag keeps the angle as given (true gives 180 minus it, as
        // bevelAngleMapsToRotationAndStep shows); notifyReadingChanged refreshes the text.
        view.bevel.setAngle(37, 35, false);
        view.notifyReadingChanged();
        assertEquals(activity.getString(R.string.native_reading_format, "37° 35′"), reading(activity));
        // Rotation is 45 minus the angle, so this sets 37.97°, which is 37° 58.2′ and is shown
        // rounded to the nearest five minutes as 38° 00′.
        view.bevel.rotation = 45.0f - 37.97f;
        view.notifyReadingChanged();
        assertEquals(activity.getString(R.string.native_reading_format, "38° 00′"), reading(activity));

        // Dragging up along the right edge turns the blade.
        view.bevel.setAngle(45, 0, false);
        // A 180-pixel upward drag at x 1520 turns the blade from 45° 00′ to 51° 25′.
        touch(view, MotionEvent.ACTION_DOWN, 1520, 450);
        touch(view, MotionEvent.ACTION_MOVE, 1520, 270);
        touch(view, MotionEvent.ACTION_UP, 1520, 270);
        assertEquals(activity.getString(R.string.native_reading_format, "51° 25′"), reading(activity));
    }

    @Test
    public void randomAngleStaysWithinTheScale() {
        LegacyInstrumentActivity activity = start("bevel_protractor");
        Pattern pattern = Pattern.compile("(\\d+)° (\\d\\d)′");
        // Forty new pieces sample the random angle; each reading must parse as degrees followed by
        // two-digit minutes.
        for (int i = 0; i < 40; i++) {
            activity.findViewById(R.id.legacyNewPiece).performClick();
            Matcher matcher = pattern.matcher(reading(activity));
            assertTrue(reading(activity), matcher.find());
            int degrees = Integer.parseInt(matcher.group(1));
            int minutes = Integer.parseInt(matcher.group(2));
            // Valid readings run from 0° to 180° 00′ in five-minute steps, with no minutes past
            // 180°.
            assertTrue(reading(activity), degrees <= 180 && minutes % 5 == 0 && minutes < 60 && (degrees < 180 || minutes == 0));
        }
    }

    @Test
    public void doubleTapZoomsAndADragOnEmptySpacePans() {
        LegacyInstrumentActivity activity = start("external_dial_comparator");
        LegacyInstrumentView view = activity.instrumentView;
        float x = view.drawOriginX + 300 * view.drawScale;
        float y = view.drawOriginY + 450 * view.drawScale;
        long time = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each held for 50 ms.
        long[] times = {time, time + 50, time + 150, time + 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // times[i & 2] gives each event the down time of its own press: index 0 for the first
            // tap and index 2 for the second.
            MotionEvent event = MotionEvent.obtain(times[i & 2], times[i], actions[i], x, y, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The double tap doubles the zoom to 2.
        assertEquals(2.0f, view.zoom, 0.001f);
        draw(view);
        view.clampPan();
        float panX = view.panX;
        // Moving 40 drawing units left over empty space pans the view by 40 × drawScale pixels.
        drag(view, 340, 450, 300, 450);
        assertEquals(panX - 40 * view.drawScale, view.panX, 0.5f);
    }

    @Test
    @Config(qualifiers = "w760dp-h360dp-land-xxhdpi")
    public void bevelFrameIsASquareCentredInALandscapeWindowWithItsHelpBelowTheButtons() {
        LegacyInstrumentActivity activity = start("bevel_protractor");
        View window = activity.getWindow().getDecorView();
        View root = activity.findViewById(R.id.legacyRoot);
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // In a landscape window the root fills the height, is as wide as it is tall and sits
        // centred at x = (window width - root width) / 2.
        assertEquals(window.getHeight(), root.getHeight());
        assertEquals(root.getHeight(), root.getWidth());
        assertEquals((window.getWidth() - root.getWidth()) / 2, at[0]);

        activity.findViewById(R.id.legacyHelp).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView instruction = activity.findViewById(R.id.legacyInstruction);
        assertEquals(activity.getString(R.string.native_bevel_help), instruction.getText().toString());
        // The help must be visible with a nonzero height.
        assertTrue(instruction.isShown() && instruction.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-port-xxhdpi")
    public void standHelpTextShowsWithinAPortraitScreenAndNoButtonLabelWraps() {
        LegacyInstrumentActivity activity = start("dial_indicator_stand");
        activity.findViewById(R.id.legacyHelp).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = activity.getWindow().getDecorView();
        TextView instruction = activity.findViewById(R.id.legacyInstruction);
        int[] at = new int[2];
        instruction.getLocationInWindow(at);
        assertTrue(instruction.isShown() && instruction.getWidth() > 0);
        // The instruction must lie entirely within the window, both horizontally and vertically.
        assertTrue(at[0] >= 0 && at[0] + instruction.getWidth() <= window.getWidth());
        assertTrue(at[1] >= 0 && at[1] + instruction.getHeight() <= window.getHeight());
        // Each of the four button labels must fit on a single line in this narrow portrait window.
        for (int id : new int[] { R.id.legacySecondary, R.id.legacyNewPiece, R.id.legacyHelp, R.id.legacyDemo }) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
        }
    }

    @Test
    public void backClosesTheScreen() {
        LegacyInstrumentActivity activity = start("bevel_protractor");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bevelAngleMapsToRotationAndStep() {
        BevelState bevel = new BevelState();
        // At 45° the blade rotation is 0.
        bevel.setAngle(45, 0, false);
        assertEquals(0.0f, bevel.rotation, 0.0001f);
        // true takes the supplement: 30° becomes 150°, and rotation is 45 - 150 = -105.
        bevel.setAngle(30, 0, true);
        assertEquals(150.0f, bevel.getDegrees(), 0.001f);
        assertEquals(-105.0f, bevel.rotation, 0.001f);
        // 90° gives 45 - 90 = -45.
        bevel.setAngle(90, 0, false);
        assertEquals(-45.0f, bevel.rotation, 0.001f);
        bevel.setAngle(12, 55, false);
        // At 12° 55′ bratelixStep is 11, and at 12.97° it is 12.
        assertEquals(11, bevel.bratelixStep());
        bevel.rotation = 45.0f - 12.97f;
        assertEquals(12, bevel.bratelixStep());
        // Rotation 60 would mean 45 - 60 = -15°, which getDegrees reports as 0.
        bevel.rotation = 60.0f;
        assertEquals(0.0f, bevel.getDegrees(), 0.0f);
    }

    @Test
    public void externalArmRestsOnTheSeatedBar() {
        ExternalScale scale = new ExternalScale();
        scale.gaugeSize = 6.0f;
        scale.pieceSize = 6.3f;
        scale.seated = true;
        // With the piece seated, the arm rests on it, so the displacement is the piece size.
        scale.update();
        assertEquals(6.3f, scale.displacement(), 0.0f);
        scale.armOverride = true;
        // An overriding arm set below the bar is held at the bar, 6.3.
        scale.setArmPosition(2.0f);
        assertEquals(6.3f, scale.displacement(), 0.0f);
        // Above the bar the arm is free, so 8 is kept.
        scale.setArmPosition(8.0f);
        assertEquals(8.0f, scale.displacement(), 0.0f);
        // With the gauge seated, the displacement becomes the gauge size, 6.
        scale.gaugeSeated = true;
        scale.update();
        assertEquals(6.0f, scale.displacement(), 0.0f);
        assertFalse(scale.fits(10.5f));
        // reset unseats the bar and draws new sizes that differ from each other by less than 0.46.
        ExternalScale.reset(scale);
        assertFalse(scale.seated);
        assertTrue(Math.abs(scale.pieceSize - scale.gaugeSize) < 0.46f && scale.pieceSize != scale.gaugeSize);
    }

    @Test
    public void indicatorReadsBlockLiftPlusManualLift() {
        IndicatorState state = new IndicatorState();
        // After setTravel(1.35) and setLift(0.5), travel reads 0.5 and the reading is the sum of
        // the two, 1.85.
        state.setTravel(1.35f);
        state.setLift(0.5f);
        assertEquals(0.5f, state.travel, 0.0f);
        assertEquals(1.85f, state.reading(), 0.0001f);
        state.setTravel(9.8f);
        // 9.8 + 0.5 would be 10.3; the reading is capped at 10.
        assertEquals(10.0f, state.reading(), 0.0f);
        // wrapReading brings values into a one-unit window around 0: 0.8 - 1 = -0.2 and -0.5 + 1 =
        // 0.5.
        assertEquals(-0.2f, IndicatorState.wrapReading(0.8f), 0.0001f);
        assertEquals(0.5f, IndicatorState.wrapReading(-0.5f), 0.0001f);
        // wrapAngle does the same over 360°: 190 - 360 = -170.
        assertEquals(-170.0f, IndicatorState.wrapAngle(190.0f), 0.0001f);
        state.wheelRatio = 1.0f;
        // From a ratio of 1, cycleSensitivity moves to 0.5.
        state.cycleSensitivity();
        assertEquals(0.5f, state.wheelRatio, 0.0f);
    }
}
