/*
 * Exercises the Venturi flow screen. calculate types the inlet and throat diameters and the
 * pressure drop, presses calculate and returns the result text. The single test checks one valid
 * case, then each refusal, then closes the screen with back.
 */
package com.bratelix.tavifom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenturiTest {

    private static String calculate(Activity screen, String inlet, String throat, String pressure) {
        ((EditText) screen.findViewById(R.id.venturi_inlet)).setText(inlet);
        ((EditText) screen.findViewById(R.id.venturi_throat)).setText(throat);
        ((EditText) screen.findViewById(R.id.venturi_pressure)).setText(pressure);
        screen.findViewById(R.id.venturi_calculate).performClick();
        return ((TextView) screen.findViewById(R.id.venturi_result)).getText().toString();
    }

    @Test
    public void flowOfWaterAndRefusals() {
        Activity screen = GaugeBlockTest.open(R.string.menu_venturi, VenturiActivity.class);
        // By hand, water (1000 kg/m³) and Cd 0.98 as set by default, d1 100 mm, d2 50 mm, dp 10 kPa:
        // A2 = pi * 0.025² = 1.96350e-3 m²; (A2/A1)² = 0.25² = 0.0625;
        // sqrt(2 * 10000 / (1000 * 0.9375)) = sqrt(21.3333) = 4.61880 m/s;
        // velocity = 0.98 * 4.61880 = 4.52642 m/s; Q = 4.52642 * 1.96350e-3 = 8.8876e-3 m³/s = 8.888 L/s.
        assertEquals("Throat velocity: 4.526 m/s\nFlow rate: 8.888 L/s", calculate(screen, "100", "50", "10"));
        // A throat that is wider than the inlet, or the same width, is refused, because 1 -
        // (A2/A1)² would then be zero or negative under the square root.
        assertEquals("The throat must be narrower than the inlet.", calculate(screen, "50", "60", "10"));
        assertEquals("The throat must be narrower than the inlet.", calculate(screen, "50", "50", "10"));
        // A blank pressure and a negative one get the same message.
        assertEquals("Enter every value as a number above zero.", calculate(screen, "100", "50", ""));
        assertEquals("Enter every value as a number above zero.", calculate(screen, "100", "50", "-1"));
        screen.onBackPressed();
        // Back finishes the screen.
        assertEquals(true, screen.isFinishing());
    }
}
