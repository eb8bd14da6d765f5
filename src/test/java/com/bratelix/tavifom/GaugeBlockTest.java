/*
 * Checks the gauge-block stack builder in two ways. One way opens each set's screen from
 * MainActivity's menu, types a target and reads the result text. The other calls
 * GaugeBlockSet.stack and parse directly. open() imitates a user choosing a menu entry and
 * launches the intent MainActivity started, so every screen test also checks the menu wiring.
 * Direct calls use whole numbers in units of 0.00001 of the set's length unit, so 25000000 is 250
 * mm and 30 is 0.0003 in.
 */
package com.bratelix.tavifom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.GaugeBlockSet;

@RunWith(RobolectricTestRunner.class)
public class GaugeBlockTest {

    /** Clicks the menu entry with this label and starts the screen it asks for, as MainActivity does. */
    static Activity open(int label, Class<? extends Activity> expected) {
        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the menu entry by its label text rather than by id, and clicks it.
        clickText(menu.getWindow().getDecorView(), menu.getString(label));
        // Robolectric records the started intent instead of launching it; the test checks the
        // intent's target class and then builds that activity from the same intent.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static boolean clickText(View view, String text) {
        // Returns performClick's result, so a matching view whose click reports false does not
        // stop the search of later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String stack(Activity screen, String target) {
        ((EditText) screen.findViewById(R.id.gauge_block_target)).setText(target);
        // Build reads the target field and writes either the block list with its sum or an error
        // message into the result view.
        screen.findViewById(R.id.gauge_block_build).performClick();
        return ((TextView) screen.findViewById(R.id.gauge_block_result)).getText().toString();
    }

    @Test
    public void set112MakesStackFromEverySeriesAndRefusesTooShortTarget() {
        Activity screen = open(R.string.menu_gauge_block_112, GaugeBlockActivity.class);
        // Blocks are listed one per line, followed by a sum line with the count; 1.0005 + 1.007 +
        // 1.25 + 13 + 25 = 41.2575.
        assertEquals("1.0005 mm\n1.007 mm\n1.25 mm\n13 mm\n25 mm\nSum: 41.2575 mm (5 blocks)", stack(screen, "41.2575"));
        assertEquals("This set cannot make 0.3 mm.", stack(screen, "0.3"));
        // Empty text and text that is not a number both give the same message.
        assertEquals("Enter the target length as a number.", stack(screen, ""));
        assertEquals("Enter the target length as a number.", stack(screen, "4x"));
    }

    @Test
    public void set103MakesStackAndRefusesFourthDecimal() {
        Activity screen = open(R.string.menu_gauge_block_103, GaugeBlock103Activity.class);
        assertEquals("1.005 mm\n1.25 mm\n14 mm\n25 mm\nSum: 41.255 mm (4 blocks)", stack(screen, "41.255"));
        // 41.2575 has a fourth decimal that this set cannot make, while 41.255 works.
        assertEquals("This set cannot make 41.2575 mm.", stack(screen, "41.2575"));
    }

    @Test
    public void set87MakesStackAndRefusesTooLongTarget() {
        Activity screen = open(R.string.menu_gauge_block_87, GaugeBlock87Activity.class);
        assertEquals("1.0005 mm\n1.007 mm\n1.25 mm\n8 mm\n30 mm\nSum: 41.2575 mm (5 blocks)", stack(screen, "41.2575"));
        // 500: the decimals are clear; 90 + 80 + ... + 10 = 450, then 9.5 + 9 + 8.5 + 8 + 7.5 = 42.5 leaves
        // 7.5, already used, so 7 and 0.5 close it.
        assertEquals("90 mm\n80 mm\n70 mm\n60 mm\n50 mm\n40 mm\n30 mm\n20 mm\n10 mm\n9.5 mm\n9 mm\n8.5 mm\n8 mm\n"
                + "7.5 mm\n7 mm\n0.5 mm\nSum: 500 mm (16 blocks)", stack(screen, "500"));
        // The whole set is 616.2955 mm long.
        assertEquals("This set cannot make 620 mm.", stack(screen, "620"));
    }

    @Test
    public void set81InchMakesStackAndRefusesFifthDecimal() {
        Activity screen = open(R.string.menu_gauge_block_81_inch, GaugeBlock81InchActivity.class);
        // 0.1007 + 0.134 + 0.4 + 2 = 2.6347.
        assertEquals("0.1007 in\n0.134 in\n0.4 in\n2 in\nSum: 2.6347 in (4 blocks)", stack(screen, "2.6347"));
        // This set refuses a fifth decimal.
        assertEquals("This set cannot make 0.10005 in.", stack(screen, "0.10005"));
    }

    @Test
    public void set88InchMakesShortAndLongStacks() {
        Activity screen = open(R.string.menu_gauge_block_88_inch, GaugeBlock88InchActivity.class);
        // 0.10005 + 0.1006 + 0.134 + 0.95 + 6 = 7.28465.
        assertEquals("0.10005 in\n0.1006 in\n0.134 in\n0.95 in\n6 in\nSum: 7.28465 in (5 blocks)",
                stack(screen, "7.28465"));
        // 60: 10 + 9 + ... + 1 = 55, then .95 + .9 + .85 + .8 + .75 + .7 = 4.95 and .05.
        assertEquals("10 in\n9 in\n8 in\n7 in\n6 in\n5 in\n4 in\n3 in\n2 in\n1 in\n0.95 in\n0.9 in\n0.85 in\n"
                + "0.8 in\n0.75 in\n0.7 in\n0.05 in\nSum: 60 in (17 blocks)", stack(screen, "60"));
        // Back finishes the gauge-block screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lastTwoSeriesFillLargestFirstEachBlockOnce() {
        // 250 mm is made from the largest blocks of the last series, each used once.
        assertEquals(Arrays.asList(10000000L, 7500000L, 5000000L, 2500000L), GaugeBlockSet.METRIC_112.stack(25000000L));
        // 190.5 mm: the 0.5 mm block is listed first, then 90 + 80 + 20, filled largest first.
        assertEquals(Arrays.asList(50000L, 9000000L, 8000000L, 2000000L), GaugeBlockSet.METRIC_87.stack(19050000L));
        // 275 mm: 100 + 75 + 50 + 25 = 250, then 24.5 and 0.5 from the 0.5 mm series.
        assertEquals(Arrays.asList(10000000L, 7500000L, 5000000L, 2500000L, 2450000L, 50000L),
                GaugeBlockSet.METRIC_112.stack(27500000L));
        // 275.5 mm: 0.5 clears the place of the 25 mm step; after 250, 24.5 would leave the used 0.5,
        // so 24 and 1 close it.
        assertEquals(Arrays.asList(50000L, 10000000L, 7500000L, 5000000L, 2500000L, 2400000L, 100000L),
                GaugeBlockSet.METRIC_112.stack(27550000L));
        // A target of 0 gives null rather than an empty list.
        assertNull(GaugeBlockSet.INCH_81.stack(0L));
    }

    @Test
    public void finerSeriesClearTheirPlaceOrRefuse() {
        // 0.0003 in: the .1001-.1009 series would need .1003, longer than the target itself.
        assertNull(GaugeBlockSet.INCH_88.stack(30L));
        // 1.5 mm needs no block of the finer series: the 0.5 mm series alone makes it.
        assertEquals(Arrays.asList(150000L), GaugeBlockSet.METRIC_103.stack(150000L));
        // parse trims the spaces and accepts a comma as the decimal mark, giving 41.2575 × 100000.
        assertEquals(Long.valueOf(4125750L), GaugeBlockSet.parse(" 41,2575 "));
        // Six decimals are finer than the 0.00001 unit, so parse gives -1 rather than a rounded
        // value.
        assertEquals(Long.valueOf(-1L), GaugeBlockSet.parse("41.257501"));
    }
}
