/*
 * Computes the gauge-block height for a sine bar. blockHeight is the plain formula, and content
 * builds length and angle fields whose every edit reruns one update runnable. That runnable checks
 * both numbers and shows either the height or an invalid-input message. update returns early until
 * both fields are stored in the array it reads.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Sine bar: the bar's length L (roll centres, 100 mm by default) and the wanted angle give the
 * gauge-block height H = L sin(angle).
 */
public final class SineBarSimulator {

    private SineBarSimulator() {
    }

    public static double blockHeight(double length, double angleDegrees) {
        // Example: L = 100 mm at 30° gives 100 · 0.5 = 50 mm.
        return length * Math.sin(Math.toRadians(angleDegrees));
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_sine_bar);
        final EditText[] fields = new EditText[2];
        final TextView result = new TextView(activity);
        Runnable update = () -> {
            if (fields[1] == null) {
                return;
            }
            double length = SimulatorViews.number(fields[0]);
            double angle = SimulatorViews.number(fields[1]);
            // A sine bar sets angles from 0 to 90 degrees.
            if (length > 0 && angle >= 0 && angle <= 90) {
                result.setText(activity.getString(R.string.sim_sine_bar_result, blockHeight(length, angle)));
            } else {
                result.setText(R.string.sim_invalid_input);
            }
        };
        fields[0] = SimulatorViews.field(column, R.string.sim_sine_bar_length, "100", "length", update);
        fields[1] = SimulatorViews.field(column, R.string.sim_sine_bar_angle, "30", "angle", update);
        result.setTag("result");
        result.setTextSize(18);
        column.addView(result);
        // Fills in the result for the default values, since setting a field's initial text does
        // not call update.
        update.run();
    }
}
