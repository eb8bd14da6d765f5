/*
 * Builds the units screen into a ScreenColumn. It adds a signed decimal field, two spinners over
 * the same label array, a convert button and a result text. Nothing is computed until a tap. The
 * click reads the text and both spinner positions, maps the positions back to ConversionUnit
 * constants and shows the string returned by describe.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratelix.tavifom.R;

import java.math.BigDecimal;
import java.math.MathContext;

/** Root body of the units-conversion screen: a value, a "from" and a "to" unit, the converted value. */
public final class UnitsContent implements ComposableBlock {

    private final Activity owner;
    private final int selector;

    public UnitsContent(Activity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void invoke(ComposeRecorder composer, int changed) {
        final Context context = composer.getContext();
        LinearLayout column = ScreenColumn.create(composer);
        ScreenColumn.text(column, View.NO_ID, context.getString(R.string.units_title), 20);

        final EditText value = new EditText(context);
        value.setId(R.id.units_value);
        value.setHint(R.string.units_value_hint);
        // These flags allow a decimal point and a minus sign on the numeric keyboard.
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        column.addView(value);

        // Labels follow ConversionUnit.values() order, so a spinner position indexes straight back
        // into that array in onClick.
        String[] labels = new String[ConversionUnit.values().length];
        for (int i = 0; i < labels.length; i++) labels[i] = context.getString(ConversionUnit.values()[i].label);
        ScreenColumn.text(column, View.NO_ID, context.getString(R.string.units_from), 14);
        final Spinner from = spinner(context, R.id.units_from, labels);
        column.addView(from);
        ScreenColumn.text(column, View.NO_ID, context.getString(R.string.units_to), 14);
        final Spinner to = spinner(context, R.id.units_to, labels);
        column.addView(to);

        Button convert = new Button(context);
        convert.setId(R.id.units_convert);
        convert.setText(R.string.units_convert);
        column.addView(convert);

        final TextView result = ScreenColumn.text(column, R.id.units_result, "", 16);
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both spinners share one label list, so from and to can be the same unit.
                result.setText(describe(context, value.getText().toString(),
                        ConversionUnit.values()[from.getSelectedItemPosition()],
                        ConversionUnit.values()[to.getSelectedItemPosition()]));
            }
        });
    }

    private static Spinner spinner(Context context, int id, String[] labels) {
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setId(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    static String describe(Context context, String entry, ConversionUnit from, ConversionUnit to) {
        double value;
        try {
            // Trimming and mapping a comma to a dot accept " 2,5 " as 2.5. Text such as "" or
            // "abc" still throws, which yields the not-a-number message.
            value = Double.parseDouble(entry.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return context.getString(R.string.units_not_a_number);
        }
        // parseDouble accepts "NaN" and "Infinity" and turns "1e400" into infinity, so these are
        // rejected as well.
        if (Double.isInfinite(value) || Double.isNaN(value)) return context.getString(R.string.units_not_a_number);
        double converted = from.convert(value, to);
        // A NaN from convert is reported as a unit mismatch, not as a number.
        if (Double.isNaN(converted)) return context.getString(R.string.units_mismatch);
        // new BigDecimal(double) takes the exact binary value, and rounding to 7 significant
        // digits hides the noise: 25.4000000000001 shows as 25.4, and 1234567.89 as 1234568.
        // toPlainString shows 1E-5 as 0.00001.
        String shown = new BigDecimal(converted).round(new MathContext(7)).stripTrailingZeros().toPlainString();
        // The user's trimmed text is echoed, not the parsed number.
        return context.getString(R.string.units_result, entry.trim(), context.getString(from.label), shown,
                context.getString(to.label));
    }
}
