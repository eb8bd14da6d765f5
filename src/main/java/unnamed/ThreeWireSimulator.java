/*
 * Screen builder for the three-wire formula. content creates pitch, wire and over-wires fields, a
 * best-wire hint, a use-best button and a result text. It shares one update runnable that reads
 * all three fields each time.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Three-wire method for a 60 degree thread: pitch P, wire diameter W and the measurement over the
 * wires M give the pitch diameter E = M - 3W + 0.866025 P. The best wire is 0.57735 P.
 */
public final class ThreeWireSimulator {
    /**
     * For P = 1.5 the best wire is 0.57735 · 1.5 = 0.866025, which the button writes as 0.8660.
     */
    public static final double BEST_WIRE_FACTOR = 0.57735;
    public static final double PITCH_FACTOR = 0.866025;

    private ThreeWireSimulator() {
    }

    public static double pitchDiameter(double pitch, double wire, double overWires) {
        // For P = 1.5, W = 0.866 and M = 20.325 this gives 20.325 − 2.598 + 1.2990375 =
        // 19.0260375, the defaults' result.
        return overWires - 3 * wire + PITCH_FACTOR * pitch;
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_three_wire);
        // One array so the lambda can read fields assigned after it is created.
        final EditText[] fields = new EditText[3];
        final TextView best = SimulatorViews.text(column, "best_wire");
        final TextView result = new TextView(activity);
        Runnable update = () -> {
            // fields[2] is assigned last, so update does nothing until every field exists.
            if (fields[2] == null) {
                return;
            }
            double p = SimulatorViews.number(fields[0]);
            double w = SimulatorViews.number(fields[1]);
            double m = SimulatorViews.number(fields[2]);
            // The best-wire hint depends only on a positive pitch and is blank otherwise.
            best.setText(p > 0 ? activity.getString(R.string.sim_three_wire_best, BEST_WIRE_FACTOR * p) : "");
            if (p > 0 && w > 0 && m > 0) {
                result.setText(activity.getString(R.string.sim_three_wire_result, pitchDiameter(p, w, m)));
            } else {
                result.setText(R.string.sim_invalid_input);
            }
        };
        fields[0] = SimulatorViews.field(column, R.string.sim_three_wire_pitch, "1.5", "pitch", update);
        fields[1] = SimulatorViews.field(column, R.string.sim_three_wire_wire, "0.866", "wire", update);
        SimulatorViews.button(column, R.string.sim_three_wire_use_best, "use_best", v -> {
            double p = SimulatorViews.number(fields[0]);
            if (p > 0) {
                // Locale.ROOT keeps a dot as the decimal separator whatever the device language.
                fields[1].setText(String.format(java.util.Locale.ROOT, "%.4f", BEST_WIRE_FACTOR * p));
            }
        });
        fields[2] = SimulatorViews.field(column, R.string.sim_three_wire_over, "20.325", "over_wires", update);
        result.setTag("result");
        result.setTextSize(18);
        column.addView(result);
        update.run();
    }
}
