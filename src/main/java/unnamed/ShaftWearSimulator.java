/*
 * Simulates a shaft wear check. When the screen is built it draws a random wear in micrometres for
 * each station, and a shared show runnable rebuilds the station list and the verdict from the
 * nominal diameter and limit fields. show runs after every edit of either field and once at the
 * end of content. It reads the fields through an array filled after the runnable is made, so it
 * returns early until both are stored.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Shaft wear inspection: a shaft of nominal diameter is measured at stations along it; the wear at
 * each station is nominal - measured, and the shaft is accepted when the largest wear is within the limit.
 */
public final class ShaftWearSimulator {
    public static final int STATIONS = 8;
    /** Wear at a station lies between 0 and this many micrometres. */
    public static final int MAX_WEAR_UM = 30;

    private ShaftWearSimulator() {
    }

    public static void content(final Callback close, Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_shaft_wear);
        // Wear per station is held in micrometres, while the fields are in millimetres, hence the
        // divisions by 1000 below.
        final int[] wear = new int[STATIONS];
        final EditText[] fields = new EditText[2];
        final TextView stations = new TextView(activity);
        final TextView result = new TextView(activity);
        Runnable show = () -> {
            if (fields[1] == null) {
                return;
            }
            double nominal = SimulatorViews.number(fields[0]);
            double limit = SimulatorViews.number(fields[1]);
            // The condition is written as a negation so that NaN from an unparsable field also
            // fails it, because every comparison with NaN is false.
            if (!(nominal > 0 && limit >= 0)) {
                stations.setText("");
                result.setText(R.string.sim_invalid_input);
                return;
            }
            StringBuilder text = new StringBuilder();
            int largest = 0;
            for (int i = 0; i < STATIONS; i++) {
                // The measured diameter is nominal minus wear in mm: with nominal 50.000 and a
                // wear of 12 µm the station shows 49.988.
                text.append(activity.getString(R.string.sim_shaft_station, i + 1, nominal - wear[i] / 1000.0, wear[i])).append('\n');
                largest = Math.max(largest, wear[i]);
            }
            stations.setText(text.toString().trim());
            // Example: a largest wear of 25 µm against a limit of 0.020 mm gives 0.025 > 0.020, so
            // the shaft is rejected.
            result.setText(activity.getString(R.string.sim_shaft_result, largest,
                    activity.getString(largest / 1000.0 <= limit ? R.string.sim_accepted : R.string.sim_rejected)));
        };
        fields[0] = SimulatorViews.field(column, R.string.sim_shaft_nominal, "50.000", "nominal", show);
        fields[1] = SimulatorViews.field(column, R.string.sim_shaft_limit, "0.020", "limit", show);
        stations.setTag("stations");
        column.addView(stations);
        result.setTag("result");
        result.setTextSize(18);
        column.addView(result);
        SimulatorViews.button(column, R.string.sim_close, "close", v -> close.invoke());
        // Each opening of the screen draws a new shaft.
        for (int i = 0; i < STATIONS; i++) {
            // nextInt(MAX_WEAR_UM + 1) gives 0 to 30 inclusive.
            wear[i] = SimulatorViews.random.nextInt(MAX_WEAR_UM + 1);
        }
        show.run();
    }
}
