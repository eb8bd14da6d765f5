/*
 * Checks unit conversion in two ways: through the screen's widgets and by calling the
 * ConversionUnit enum directly. The screen test fills the value, sets both spinners to enum
 * ordinals, presses convert and reads the result. factorsOfEachQuantity calls
 * ConversionUnit.convert with no screen at all.
 */
package com.bratelix.tavifom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ConversionUnit;

@RunWith(RobolectricTestRunner.class)
public class UnitsConversionsTest {

    /**
     * Selects units by ordinal, so the spinner entries must follow ConversionUnit's declaration
     * order. Reordering either one would make every case pick the wrong units.
     */
    private static String convert(Activity screen, String value, ConversionUnit from, ConversionUnit to) {
        ((EditText) screen.findViewById(R.id.units_value)).setText(value);
        ((Spinner) screen.findViewById(R.id.units_from)).setSelection(from.ordinal());
        ((Spinner) screen.findViewById(R.id.units_to)).setSelection(to.ordinal());
        screen.findViewById(R.id.units_convert).performClick();
        return ((TextView) screen.findViewById(R.id.units_result)).getText().toString();
    }

    @Test
    public void convertsWithinAQuantityAndRefusesAMismatchedPair() {
        Activity screen = GaugeBlockTest.open(R.string.menu_units_conversions, UnitsConversionsActivity.class);
        assertEquals("2 inch = 50.8 mm", convert(screen, "2", ConversionUnit.INCH, ConversionUnit.MILLIMETRE));
        assertEquals("These two units measure different quantities.",
                convert(screen, "2", ConversionUnit.MILLIMETRE, ConversionUnit.BAR));
        // A value that is not numeric is refused before any units are applied.
        assertEquals("Enter the value as a number.", convert(screen, "two", ConversionUnit.INCH, ConversionUnit.THOU));
        screen.onBackPressed();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void factorsOfEachQuantity() {
        // 1000 thou is one inch, which is 25.4 mm.
        assertEquals(25.4, ConversionUnit.THOU.convert(1000, ConversionUnit.MILLIMETRE), 1e-9);
        assertEquals(1000.0, ConversionUnit.MILLIMETRE.convert(1, ConversionUnit.MICROMETRE), 1e-9);
        // 10800 arcminutes is 180 degrees, which is pi radians.
        assertEquals(Math.PI, ConversionUnit.ARCMINUTE.convert(10800, ConversionUnit.RADIAN), 1e-12);
        assertEquals(14.503774, ConversionUnit.BAR.convert(1, ConversionUnit.PSI), 1e-6);
        // 250 kPa divided by 100 kPa per bar gives 2.5 bar.
        assertEquals(2.5, ConversionUnit.KILOPASCAL.convert(250, ConversionUnit.BAR), 1e-12);
    }
}
