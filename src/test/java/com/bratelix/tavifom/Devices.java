/*
 * Sets Robolectric's shadow services to report a passing device: GL ES 3.2, 4 GiB of total memory,
 * a touchscreen, and accelerometer and magnetic field sensors. Tests call realPhone in setUp, then
 * use setGlEs to replace only the graphics version when they need the check to fail.
 */
package com.bratelix.tavifom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/** Makes the Robolectric device report what a real phone reports to the compatibility gate, with its motion sensors. */
final class Devices {

    private Devices() {
    }

    static void realPhone() {
        // reqGlEsVersion packs the major version in the high 16 bits and the minor version in the
        // low 16 bits, so this value reports 3.2.
        setGlEs(0x00030002);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The 4L makes the product a long: 4 GiB is 2^32, which would overflow int arithmetic to
        // 0.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        shadowOf(activityManager()).setMemoryInfo(memory);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Replaces the whole reported configuration, with only reqGlEsVersion set; calling it after
     * realPhone overrides the version realPhone chose.
     */
    static void setGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf(activityManager()).setDeviceConfigurationInfo(info);
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
