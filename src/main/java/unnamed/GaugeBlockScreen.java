/*
 * Builds a column with a title that shows the set's piece count and unit, a decimal entry field, a
 * build button and a result text. A click runs describe on the field's text. describe parses the
 * text into set units, asks the set for a stack, and formats one line per block plus a total line.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

import java.util.List;

/** The gauge-block screen: a target length in, the blocks of the set that wring to it out. */
public final class GaugeBlockScreen {

    private GaugeBlockScreen() {
    }

    public static void content(final GaugeBlockSet set, ComposeRecorder composer) {
        final Context context = composer.getContext();
        LinearLayout column = ScreenColumn.create(composer);
        // The unit label follows the set's inch flag and is reused in the title, the hint, every
        // block line and the sum.
        final String unit = context.getString(set.inch ? R.string.gauge_block_unit_inch : R.string.gauge_block_unit_mm);
        ScreenColumn.text(column, View.NO_ID,
                context.getString(R.string.gauge_block_title, set.size(), unit), 20);

        final EditText target = new EditText(context);
        target.setId(R.id.gauge_block_target);
        target.setHint(context.getString(R.string.gauge_block_target_hint, unit));
        // Decimal numbers without the signed flag, so the keyboard offers no minus sign.
        target.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        column.addView(target);

        Button build = new Button(context);
        build.setId(R.id.gauge_block_build);
        build.setText(R.string.gauge_block_build);
        column.addView(build);

        final TextView result = ScreenColumn.text(column, R.id.gauge_block_result, "", 16);
        build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.setText(describe(context, set, target.getText().toString(), unit));
            }
        });
    }

    static String describe(Context context, GaugeBlockSet set, String entry, String unit) {
        Long size = GaugeBlockSet.parse(entry);
        // Only text that is not a number gets this message; an entry too fine for the set parses
        // to -1, which stack rejects.
        if (size == null) return context.getString(R.string.gauge_block_not_a_number);
        List<Long> blocks = set.stack(size);
        // The message repeats the user's trimmed text, not the parsed value.
        if (blocks == null) return context.getString(R.string.gauge_block_cannot_make, entry.trim(), unit);
        StringBuilder text = new StringBuilder();
        long sum = 0;
        for (long block : blocks) {
            text.append(context.getString(R.string.gauge_block_line, GaugeBlockSet.format(block), unit)).append('\n');
            // The total is summed in set units and formatted the same way: 1.005 + 1.26 + 1.5
            // gives 3.765.
            sum += block;
        }
        text.append(context.getString(R.string.gauge_block_sum, GaugeBlockSet.format(sum), unit, blocks.size()));
        return text.toString();
    }
}
