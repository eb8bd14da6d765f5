/*
 * Builds the comparator simulator into a column: a gauge-size field, a zero button, a piece
 * button, a result text and a dial. Zeroing stores the entered size in a one-element array that
 * both button listeners share. The piece button refuses until zeroing is done, then draws a random
 * deviation, shows it with the resulting size and moves the dial.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Lever comparator with 0.001 mm divisions: zeroed on a gauge block of entered size, it shows a
 * piece's deviation in micrometres on the dial, and the piece's size is gauge + deviation.
 */
public final class ComparatorSimulator {
    /** Pieces deviate from the gauge block by up to this many divisions (micrometres) either way. */
    public static final int PIECE_SPREAD_UM = 50;

    private ComparatorSimulator() {
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_comparator);
        final EditText gauge = SimulatorViews.field(column, R.string.sim_comparator_gauge, "25.000", "gauge", () -> { });
        // zero[0] is the gauge block size the comparator was zeroed on, NaN before zeroing.
        final double[] zero = { Double.NaN };
        // The result text and the dial are created here so both listeners can reach them, but they
        // are added to the column only after the buttons.
        final TextView result = new TextView(activity);
        final SimulatorDrawing dial = new SimulatorDrawing(activity, SimulatorDrawing.DIAL);
        SimulatorViews.button(column, R.string.sim_comparator_zero, "zero", v -> {
            double size = SimulatorViews.number(gauge);
            // A size that is not above zero, including NaN because NaN > 0 is false, leaves any
            // earlier zero in place.
            if (size > 0) {
                zero[0] = size;
                result.setText(activity.getString(R.string.sim_comparator_zeroed, size));
                dial.setPosition(0.5f, 0f);
            } else {
                result.setText(R.string.sim_invalid_input);
            }
        });
        SimulatorViews.button(column, R.string.sim_comparator_piece, "piece", v -> {
            if (Double.isNaN(zero[0])) {
                result.setText(R.string.sim_comparator_zero_first);
                return;
            }
            // nextInt(101) - 50 gives a whole number of micrometres from -50 to +50 inclusive.
            int deviation = SimulatorViews.random.nextInt(2 * PIECE_SPREAD_UM + 1) - PIECE_SPREAD_UM;
            // The deviation is converted to mm before it is added: zeroed on 25.000, a deviation
            // of -12 gives 24.988.
            result.setText(activity.getString(R.string.sim_comparator_reading, deviation, zero[0] + deviation / 1000.0));
            // Maps -50..+50 onto 0..1 with zero deviation at the middle: +20 gives 0.5 + 20 / 100
            // = 0.7.
            dial.setPosition(0.5f + deviation / (2f * PIECE_SPREAD_UM), 0f);
        });
        result.setTag("result");
        result.setTextSize(18);
        result.setText(R.string.sim_comparator_zero_first);
        column.addView(result);
        column.addView(dial, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SimulatorViews.dp(activity, 200)));
        // Before any zeroing the dial starts at the middle, the same place zeroing puts it.
        dial.setPosition(0.5f, 0f);
    }
}
