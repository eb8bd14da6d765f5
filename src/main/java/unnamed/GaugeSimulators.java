/*
 * Builds two simulator screens in a column taken from the composer, whose context must be an
 * Activity. The level rotates each accelerometer sample to screen axes, turns each axis into a
 * tilt angle, prints both angles and moves a bubble drawing. The pressure gauge turns slider steps
 * into bar, kPa and psi and swings a dial. Sensor samples and slider moves each rewrite their
 * screen's text and drawing.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * The two-axis bubble level (accelerometer; tilt of the screen's x and y axes) and the
 * Bourdon-tube pressure gauge (0-10 bar).
 */
public final class GaugeSimulators {
    /**
     * Tilt in degrees that maps to the circle's edge: 5° gives position 0.5. The position is
     * passed on unclamped, so a 15° tilt gives 1.5.
     */
    static final double CIRCLE_RANGE_DEG = 10.0;
    public static final double RANGE_BAR = 10.0;
    public static final double KPA_PER_BAR = 100.0;
    /**
     * With this factor the full 10 bar reads about 145.04 psi.
     */
    public static final double PSI_PER_BAR = 14.5037738;

    private GaugeSimulators() {
    }

    public static void twoAxisLevel(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_two_axis_level);
        final TextView reading = SimulatorViews.text(column, "result");
        final SimulatorDrawing circle = SimulatorViews.drawing(column, SimulatorDrawing.CIRCLE);
        reading.setText(R.string.sim_waiting);
        SensorFeed.attach(activity, Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] a = SensorFeed.screenAxes(activity, event.values);
                double tiltX = SpiritLevelSimulator.tiltDegrees(a[0], a[1], a[2]);
                // Swapping the first two components gives the other axis's tilt from the same
                // tiltDegrees formula.
                double tiltY = SpiritLevelSimulator.tiltDegrees(a[1], a[0], a[2]);
                reading.setText(activity.getString(R.string.sim_two_axis_reading, tiltX, tiltY));
                // The bubble moves to the high side; the drawing's y runs down the screen.
                circle.setPosition((float) (tiltX / CIRCLE_RANGE_DEG), (float) (-tiltY / CIRCLE_RANGE_DEG));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }

    public static void bourdonGauge(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_bourdon);
        SimulatorViews.text(column, null).setText(R.string.sim_bourdon_slider);
        final TextView reading = SimulatorViews.text(column, "result");
        final SimulatorDrawing dial = SimulatorViews.drawing(column, SimulatorDrawing.DIAL);
        // Slider steps of 0.1 bar over the gauge's range.
        SimulatorViews.slider(column, (int) (RANGE_BAR * 10), "pressure", progress -> {
            // Example: progress 25 gives 2.5 bar, 250 kPa, about 36.26 psi, and a dial position of
            // 0.25.
            double bar = progress / 10.0;
            reading.setText(activity.getString(R.string.sim_bourdon_reading, bar, bar * KPA_PER_BAR, bar * PSI_PER_BAR));
            dial.setPosition((float) (bar / RANGE_BAR), 0f);
        });
        // Sets the text before the slider is first moved, matching progress 0 (0 bar, 0 kPa, 0
        // psi).
        reading.setText(activity.getString(R.string.sim_bourdon_reading, 0.0, 0.0, 0.0));
    }
}
