/*
 * Builds the magnetometer screen. It listens to the magnetic field sensor and takes the field
 * strength from the raw device-axis values. It takes the heading from the values remapped to
 * screen axes. It writes all five numbers into one text on each sample.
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
 * Magnetometer: the three field components and the field strength in microtesla, and the heading
 * of the screen's top from the horizontal components (device held flat).
 */
public final class MagnetometerSimulator {

    private MagnetometerSimulator() {
    }

    /** Heading in degrees 0..360, clockwise from magnetic north to the screen's up direction (+y). */
    public static double headingDegrees(double bx, double by) {
        // A field along +y gives atan2(0, by) = 0°, and one along -x gives 90°. Negative results
        // are shifted up, so -90° becomes 270°.
        double heading = Math.toDegrees(Math.atan2(-bx, by));
        return heading < 0 ? heading + 360.0 : heading;
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_magnetometer);
        final TextView reading = SimulatorViews.text(column, "result");
        reading.setText(R.string.sim_waiting);
        SensorFeed.attach(activity, Sensor.TYPE_MAGNETIC_FIELD, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float bx = event.values[0];
                float by = event.values[1];
                float bz = event.values[2];
                // Example: components (30, 40, 0) give 50 µT.
                double strength = Math.sqrt(bx * bx + by * by + bz * bz);
                float[] b = SensorFeed.screenAxes(activity, event.values);
                // The three components shown are raw device axes; only the heading uses the
                // screen-axis values.
                reading.setText(activity.getString(R.string.sim_magnetometer_reading, bx, by, bz, strength, headingDegrees(b[0], b[1])));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }
}
