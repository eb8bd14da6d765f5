/*
 * Ties one sensor listener to one activity's lifecycle. attach looks up the default sensor of a
 * type and registers a lifecycle callback object on the application. That object registers the
 * listener when the activity resumes, unregisters it when it pauses and removes itself when it is
 * destroyed. screenAxes is a separate helper that rotates a reading's x and y into the current
 * display rotation, so listeners work in screen-relative axes.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Surface;

/**
 * Feeds one sensor to a simulator's listener while its activity is resumed, and stops when it is paused.
 */
public final class SensorFeed implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final SensorManager manager;
    private final Sensor sensor;
    private final SensorEventListener listener;

    private SensorFeed(Activity activity, SensorManager manager, Sensor sensor, SensorEventListener listener) {
        this.activity = activity;
        this.manager = manager;
        this.sensor = sensor;
        this.listener = listener;
    }

    /** Feeds nothing when the device has no sensor of this type (the screen closes before that). */
    public static void attach(Activity activity, int type, SensorEventListener listener) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null when the device has no sensor of this type; then nothing is
        // registered and the listener is never called.
        Sensor sensor = manager.getDefaultSensor(type);
        if (sensor != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new SensorFeed(activity, manager, sensor, listener));
        }
    }

    /**
     * The x and y components of a sensor vector turned into the screen's frame (x to the right, y up,
     * as the screen is shown now); z is unchanged.
     */
    public static float[] screenAxes(Activity activity, float[] values) {
        // Example: at ROTATION_90 a reading (1, 2, 9.8) becomes (-2, 1, 9.8), so device y maps to
        // screen -x and device x maps to screen y.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return new float[] { -values[1], values[0], values[2] };
            case Surface.ROTATION_180:
                return new float[] { -values[0], -values[1], values[2] };
            case Surface.ROTATION_270:
                return new float[] { values[1], -values[0], values[2] };
            default:
                return new float[] { values[0], values[1], values[2] };
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        // The application reports events for all of its activities, so each callback first checks
        // identity against the one this feed was made for.
        if (a == activity) {
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) {
            // Unregistering on pause stops sensor delivery while the screen is not in front; the
            // next resume registers the listener again.
            manager.unregisterListener(listener);
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            // Removing itself on destroy lets the application drop its reference to this feed and
            // to the activity.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
