/*
 * Shows a live spirit level. content builds a reading text and a vial drawing, then attaches an
 * accelerometer feed that runs while the activity is resumed. Each event is rotated into screen
 * axes, the tilt along the screen's x axis is computed in degrees and in mm/m, and the bubble
 * moves to match. Until the first event arrives the text shows a waiting message.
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
 * Spirit level: the tilt along the long axis of the landscape screen (its horizontal) from the
 * accelerometer, in degrees and in mm/m, with the bubble on a vial.
 */
public final class SpiritLevelSimulator {
    /** Tilt at which the bubble reaches the end of the vial. */
    static final double VIAL_RANGE_DEG = 5.0;

    private SpiritLevelSimulator() {
    }

    /** Angle in degrees between the axis whose acceleration is {@code along} and the horizontal plane. */
    public static double tiltDegrees(double along, double across1, double across2) {
        // Takes atan2 of the along-axis part over the size of the other two. Lying flat, (0, 0,
        // 9.81) gives 0°, and equal along and perpendicular parts give 45°.
        return Math.toDegrees(Math.atan2(along, Math.sqrt(across1 * across1 + across2 * across2)));
    }

    public static void content(Object modifier, ComposeRecorder composer, int changed) {
        final Activity activity = (Activity) composer.getContext();
        LinearLayout column = SimulatorViews.column(composer, R.string.sim_spirit_level);
        final TextView reading = SimulatorViews.text(column, "result");
        final SimulatorDrawing vial = SimulatorViews.drawing(column, SimulatorDrawing.VIAL);
        reading.setText(R.string.sim_waiting);
        SensorFeed.attach(activity, Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] a = SensorFeed.screenAxes(activity, event.values);
                double tilt = tiltDegrees(a[0], a[1], a[2]);
                // 1 m rises by tan(tilt) m, that is 1000 tan(tilt) mm.
                double mmPerM = 1000.0 * a[0] / Math.sqrt(a[1] * a[1] + a[2] * a[2]);
                reading.setText(activity.getString(R.string.sim_spirit_reading, tilt, mmPerM));
                // The bubble rises to the high end: to the right when the right end is up.
                vial.setPosition((float) (tilt / VIAL_RANGE_DEG), 0f);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }
}
