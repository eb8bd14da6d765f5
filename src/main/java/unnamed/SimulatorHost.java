/*
 * Builds the guideway straightness and spindle runout simulators as view columns, with content
 * dispatching on the kind. Guideway draws random level readings, integrates them into heights with
 * profile and reports straightnessError of those heights. Runout draws a random eccentricity and
 * phase and turns the slider angle into dial readings, keeping the smallest and largest since the
 * last reset. Both screens hand Close to the callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * The two inspection simulators of the machine-tool checks: guideway straightness with a level,
 * and chuck/spindle runout with a dial indicator. Each has a Close button that calls the callback.
 */
public final class SimulatorHost {
    public static final int STATIONS = 10;
    /**
     * The level's base length in mm, which is also the distance between stations.
     */
    public static final double BASE_MM = 200.0;
    /** Level readings are whole steps of this many mm/m, up to eight steps either way. */
    public static final double READING_STEP = 0.005;
    /** The spindle's eccentricity lies between these micrometre values. */
    public static final int MIN_ECCENTRICITY_UM = 10;
    public static final int MAX_ECCENTRICITY_UM = 50;

    private SimulatorHost() {
    }

    public static void content(SimulatorKind kind, Callback close, Object modifier, ComposeRecorder composer, int changed) {
        switch (kind) {
            case GUIDEWAY:
                guideway(close, composer);
                break;
            case RUNOUT:
                runout(close, composer);
                break;
        }
    }

    /** Heights in micrometres at the stations 0..n: each reading in mm/m over one base length in mm adds reading * base micrometres. */
    public static double[] profile(double[] readings, double baseMm) {
        // The array has one more entry than readings and heights[0] stays 0, so the profile starts
        // at zero height.
        double[] heights = new double[readings.length + 1];
        for (int i = 0; i < readings.length; i++) {
            // mm/m times mm gives micrometres: a reading of 0.010 mm/m over 200 mm rises 2 µm.
            heights[i + 1] = heights[i] + readings[i] * baseMm;
        }
        return heights;
    }

    /** The spread of the heights about the straight line through the first and last. */
    public static double straightnessError(double[] heights) {
        int last = heights.length - 1;
        // min and max start at 0, which is the deviation at both ends, so the result is never
        // negative.
        double min = 0;
        double max = 0;
        for (int i = 0; i <= last; i++) {
            // This is the deviation from the chord. Example: heights 0, 3, 2 give chord values 0,
            // 1, 2 and deviations 0, 2, 0, so the error is 2.
            double deviation = heights[i] - (heights[0] + (heights[last] - heights[0]) * i / last);
            min = Math.min(min, deviation);
            max = Math.max(max, deviation);
        }
        return max - min;
    }

    private static void guideway(final Callback close, ComposeRecorder composer) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_guideway);
        SimulatorViews.text(column, null).setText(activity.getString(R.string.sim_guideway_setup, STATIONS, BASE_MM));
        final TextView readings = SimulatorViews.text(column, "readings");
        final SimulatorDrawing drawing = SimulatorViews.drawing(column, SimulatorDrawing.PROFILE);
        final TextView result = SimulatorViews.text(column, "result");
        Runnable newGuideway = () -> {
            double[] levels = new double[STATIONS];
            for (int i = 0; i < STATIONS; i++) {
                // nextInt(17) - 8 gives -8..8 steps, so each reading lies between -0.040 and 0.040
                // mm/m.
                levels[i] = (SimulatorViews.random.nextInt(17) - 8) * READING_STEP;
            }
            double[] heights = profile(levels, BASE_MM);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < STATIONS; i++) {
                // Each line shows the station's reading and the height reached at its far end,
                // heights[i + 1].
                text.append(activity.getString(R.string.sim_guideway_station, i + 1, levels[i], heights[i + 1])).append('\n');
            }
            readings.setText(text.toString().trim());
            drawing.setProfile(heights);
            result.setText(activity.getString(R.string.sim_guideway_result, straightnessError(heights)));
        };
        SimulatorViews.button(column, R.string.sim_guideway_new, "new", v -> newGuideway.run());
        SimulatorViews.button(column, R.string.sim_close, "close", v -> close.invoke());
        newGuideway.run();
    }

    private static void runout(final Callback close, ComposeRecorder composer) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_runout);
        // nextInt(41) gives 0..40, so the eccentricity is uniform over 10..50 µm inclusive.
        final int eccentricity = MIN_ECCENTRICITY_UM + SimulatorViews.random.nextInt(MAX_ECCENTRICITY_UM - MIN_ECCENTRICITY_UM + 1);
        // Phase is the slider angle at which the indicator reads its peak.
        final int phase = SimulatorViews.random.nextInt(360);
        final TextView reading = SimulatorViews.text(column, "reading");
        final TextView result = SimulatorViews.text(column, "result");
        final SimulatorDrawing dial = SimulatorViews.drawing(column, SimulatorDrawing.DIAL);
        // Smallest and largest indicator readings taken since the screen opened or the last reset.
        final double[] spread = { Double.NaN, Double.NaN };
        // The slider is held in a one-element array because take refers to it before it exists;
        // take only runs once the slider is stored.
        final SeekBar[] angle = new SeekBar[1];
        Runnable take = () -> {
            int degrees = angle[0].getProgress();
            // The reading is e·cos(θ − phase), which peaks at e when θ = phase. A full turn
            // therefore spreads 2e: with e = 20 the result is 40 µm.
            double value = eccentricity * Math.cos(Math.toRadians(degrees - phase));
            // NaN marks "no reading yet", so the first value sets both the smallest and the
            // largest.
            spread[0] = Double.isNaN(spread[0]) ? value : Math.min(spread[0], value);
            spread[1] = Double.isNaN(spread[1]) ? value : Math.max(spread[1], value);
            reading.setText(activity.getString(R.string.sim_runout_reading, degrees, value));
            result.setText(activity.getString(R.string.sim_runout_result, spread[1] - spread[0]));
            // Maps readings of -50..50 µm onto 0..1 of the scale with 0 µm at the middle: +25 µm
            // gives 0.75.
            dial.setPosition((float) (0.5 + value / (2.0 * MAX_ECCENTRICITY_UM)), 0f);
        };
        SimulatorViews.text(column, null).setText(R.string.sim_runout_turn);
        angle[0] = SimulatorViews.slider(column, 360, "angle", degrees -> take.run());
        SimulatorViews.button(column, R.string.sim_reset, "reset", v -> {
            spread[0] = Double.NaN;
            spread[1] = Double.NaN;
            // After a reset the current reading becomes the first one again, so the spread shows
            // 0.
            take.run();
        });
        SimulatorViews.button(column, R.string.sim_close, "close", v -> close.invoke());
        take.run();
    }
}
