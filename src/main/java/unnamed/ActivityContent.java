/*
 * Builds the Venturi meter form into a screen column and computes its result on demand. invoke
 * dispatches on the selector fixed at construction, and only selector 0 draws anything. venturi
 * adds five labelled numeric fields and a Calculate button whose listener captures those fields
 * and writes describe's text into the result view; nothing is computed before that click. describe
 * reads each field through positive, rejects bad input and a throat not narrower than the inlet,
 * and converts units before calling VenturiMeter.flowRate.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/** Root body of the Venturi-meter screen (selector 0): diameters, pressure difference, density, Cd in; flow out. */
public final class ActivityContent implements ComposableBlock {

    private final int selector;
    private final Activity owner;

    public ActivityContent(int selector, Activity owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public void invoke(ComposeRecorder composer, int changed) {
        switch (selector) {
            case 0:
                venturi(composer);
                break;
            // Any other selector leaves the composer untouched.
            default:
                break;
        }
    }

    private static void venturi(ComposeRecorder composer) {
        final Context context = composer.getContext();
        LinearLayout column = ScreenColumn.create(composer);
        ScreenColumn.text(column, View.NO_ID, context.getString(R.string.venturi_title), 20);
        // Diameters and pressure start empty; density and Cd are prefilled, so only geometry and
        // pressure must be typed.
        final EditText inlet = field(column, R.id.venturi_inlet, R.string.venturi_inlet, "");
        final EditText throat = field(column, R.id.venturi_throat, R.string.venturi_throat, "");
        final EditText pressure = field(column, R.id.venturi_pressure, R.string.venturi_pressure, "");
        final EditText density = field(column, R.id.venturi_density, R.string.venturi_density, "1000");
        final EditText coefficient = field(column, R.id.venturi_coefficient, R.string.venturi_coefficient, "0.98");

        Button calculate = new Button(context);
        calculate.setId(R.id.venturi_calculate);
        calculate.setText(R.string.venturi_calculate);
        column.addView(calculate);

        // Created before the listener so the click can write into it; it starts blank.
        final TextView result = ScreenColumn.text(column, R.id.venturi_result, "", 16);
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.setText(describe(context, inlet, throat, pressure, density, coefficient));
            }
        });
    }

    private static EditText field(LinearLayout column, int id, int label, String value) {
        ScreenColumn.text(column, View.NO_ID, column.getContext().getString(label), 14);
        EditText field = new EditText(column.getContext());
        field.setId(id);
        // An unsigned decimal keypad; an empty or zero entry is still refused later by positive.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setText(value);
        column.addView(field);
        return field;
    }

    static String describe(Context context, EditText inlet, EditText throat, EditText pressure, EditText density,
            EditText coefficient) {
        double d1 = positive(inlet);
        double d2 = positive(throat);
        double dp = positive(pressure);
        double rho = positive(density);
        double cd = positive(coefficient);
        // One bad field is enough for the missing-input message; no partial result is computed.
        if (Double.isNaN(d1) || Double.isNaN(d2) || Double.isNaN(dp) || Double.isNaN(rho) || Double.isNaN(cd)) {
            return context.getString(R.string.venturi_missing);
        }
        // Equal diameters are refused too, e.g. 50 mm and 50 mm.
        if (d2 >= d1) return context.getString(R.string.venturi_throat_too_wide);
        // mm to m, kPa to Pa.
        double flow = VenturiMeter.flowRate(d1 / 1000.0, d2 / 1000.0, dp * 1000.0, rho, cd);
        // Throat area in square metres, e.g. a 50 mm throat gives π·0.05²/4 ≈ 0.001963; a flow of
        // 0.01 then reads as about 5.09 m/s and 10 L/s.
        double throatArea = Math.PI * (d2 / 1000.0) * (d2 / 1000.0) / 4.0;
        // The mean throat velocity that carries this flow, in m/s; the flow in L/s.
        return context.getString(R.string.venturi_result, flow / throatArea, flow * 1000.0);
    }

    /** The field's value, or NaN when it is empty, not a number or not above zero. */
    private static double positive(EditText field) {
        try {
            // Trims spaces and accepts a decimal comma, so "1,5" reads 1.5; "", "-2", "0", "NaN"
            // and "Infinity" all end as NaN.
            double value = Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
            return value > 0 && !Double.isInfinite(value) ? value : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
