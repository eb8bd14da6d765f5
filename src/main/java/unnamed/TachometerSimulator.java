/*
 * Screen builder plus two pure formulas. content creates two number fields, a speed slider, a
 * result text and a dial. It then wires them all to one update runnable that recomputes everything
 * from the current inputs.
 */
package unnamed;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Centrifugal tachometer: the shaft speed n (0-3000 rpm) turns the flyweights; omega = 2 pi n / 60
 * and each flyweight pulls outward with F = m r omega^2. The dial reads n.
 */
public final class TachometerSimulator {
    /**
     * Full scale of both the slider and the dial.
     */
    public static final int MAX_RPM = 3000;

    private TachometerSimulator() {
    }

    /**
     * Converts rpm to rad/s: 3000 rpm gives 2π·3000/60 ≈ 314.16 rad/s.
     */
    public static double angularSpeed(double rpm) {
        return 2 * Math.PI * rpm / 60.0;
    }

    /** Flyweight force in N for a mass in grams at a radius in millimetres. */
    public static double flyweightForce(double massGrams, double radiusMm, double rpm) {
        double omega = angularSpeed(rpm);
        // Grams and millimetres become kg and m first: 50 g at 40 mm and 3000 rpm gives 0.05 ·
        // 0.04 · 314.16² ≈ 197.4 N.
        return massGrams / 1000.0 * (radiusMm / 1000.0) * omega * omega;
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_tachometer);
        // One-element arrays let the lambda refer to views that are assigned after it is created.
        final EditText[] fields = new EditText[2];
        final SeekBar[] speed = new SeekBar[1];
        final TextView result = new TextView(activity);
        final SimulatorDrawing dial = new SimulatorDrawing(activity, SimulatorDrawing.DIAL);
        Runnable update = () -> {
            // Guards calls made before the slider exists, since the fields receive update before
            // the slider is created.
            if (speed[0] == null) {
                return;
            }
            int rpm = speed[0].getProgress();
            double m = SimulatorViews.number(fields[0]);
            double r = SimulatorViews.number(fields[1]);
            // The dial position is the fraction of full scale: 1500 rpm gives 0.5.
            dial.setPosition(rpm / (float) MAX_RPM, 0f);
            // A zero or negative mass or radius shows the invalid-input text in place of a force,
            // though the dial still moves.
            if (m > 0 && r > 0) {
                result.setText(activity.getString(R.string.sim_tachometer_result, rpm, angularSpeed(rpm), flyweightForce(m, r, rpm)));
            } else {
                result.setText(R.string.sim_invalid_input);
            }
        };
        fields[0] = SimulatorViews.field(column, R.string.sim_tachometer_mass, "50", "mass", update);
        fields[1] = SimulatorViews.field(column, R.string.sim_tachometer_radius, "40", "radius", update);
        SimulatorViews.text(column, null).setText(R.string.sim_tachometer_speed);
        speed[0] = SimulatorViews.slider(column, MAX_RPM, "speed", progress -> update.run());
        result.setTag("result");
        result.setTextSize(18);
        column.addView(result);
        column.addView(dial, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SimulatorViews.dp(activity, 200)));
        // One call after every view exists fills the result and dial from the default inputs.
        update.run();
    }
}
