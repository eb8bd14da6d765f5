/*
 * content builds a column with a reading text and a reset button, shows the empty state, then
 * registers a Meter for accelerometer events through SensorFeed. Each event updates the Meter's
 * running statistics and rewrites the text, and reset zeroes them and shows the zeros.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/**
 * Vibrometer: the acceleration beyond gravity, |a| - g, in m/s^2: current, peak and RMS since the
 * screen opened (or since the last reset).
 */
public final class VibrometerSimulator {

    private VibrometerSimulator() {
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_vibrometer);
        final TextView reading = SimulatorViews.text(column, "result");
        final Meter meter = new Meter(activity, reading);
        SimulatorViews.button(column, R.string.sim_reset, "reset", v -> meter.reset());
        // Shown once before any event, so the reading starts at zeros instead of blank.
        meter.show();
        SensorFeed.attach(activity, Sensor.TYPE_ACCELEROMETER, meter);
    }

    static final class Meter implements SensorEventListener {
        private final Activity activity;
        private final TextView reading;
        private double current;
        private double peak;
        /**
         * The running sum and count give the RMS without storing samples, and reset zeroes both
         * together.
         */
        private double sumOfSquares;
        private int count;

        Meter(Activity activity, TextView reading) {
            this.activity = activity;
            this.reading = reading;
        }

        void reset() {
            current = 0;
            peak = 0;
            sumOfSquares = 0;
            count = 0;
            show();
        }

        void show() {
            // With no samples the RMS is 0 rather than 0/0, which would be NaN.
            double rms = count == 0 ? 0 : Math.sqrt(sumOfSquares / count);
            reading.setText(activity.getString(R.string.sim_vibrometer_reading, current, peak, rms));
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float ax = event.values[0];
            float ay = event.values[1];
            float az = event.values[2];
            // The magnitude minus standard gravity (9.80665). A device at rest reading (0, 0,
            // 9.81) gives about 0.003, and free fall gives about −9.81, so current can be
            // negative.
            current = Math.sqrt(ax * ax + ay * ay + az * az) - SensorManager.GRAVITY_EARTH;
            // The peak tracks the largest absolute deviation, so it is never negative even when
            // current is.
            peak = Math.max(peak, Math.abs(current));
            sumOfSquares += current * current;
            count++;
            show();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
