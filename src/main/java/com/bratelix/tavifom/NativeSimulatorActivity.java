/*
 * Hosts a Compose screen for one of twelve simulators named by the "native_simulator" intent
 * extra. onCreate finishes early when the name is missing or unknown, or when the device lacks the
 * sensor that simulator needs. Otherwise it locks orientation and keeps the screen on where
 * needed, hides the system bars, adds a back callback and sets Compose content built from the
 * name. renderSimulator maps each name to its simulator composable inside its own replace group,
 * and three of them also get a remembered SimulatorCallback. onResume hides the bars again.
 */
package com.bratelix.tavifom;

import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.Set;

import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BaseActivity;
import unnamed.Callback;
import unnamed.ComparatorSimulator;
import unnamed.ComposeContent;
import unnamed.ComposeHost;
import unnamed.ComposeRecorder;
import unnamed.ComposerDefaults;
import unnamed.DecorViewWrapper;
import unnamed.EmptyKey;
import unnamed.BackPressCallback;
import unnamed.GaugeSimulators;
import unnamed.LegacyWindowController;
import unnamed.MagnetometerSimulator;
import unnamed.DisplayScaling;
import unnamed.ScopeUpdate;
import unnamed.ScreenOrientation;
import unnamed.SetFactory;
import unnamed.ShaftWearSimulator;
import unnamed.SimulatorCallback;
import unnamed.SimulatorContent;
import unnamed.SimulatorDefaults;
import unnamed.SimulatorHost;
import unnamed.SimulatorKind;
import unnamed.SineBarSimulator;
import unnamed.SpiritLevelSimulator;
import unnamed.TachometerSimulator;
import unnamed.EdgeToEdge;
import unnamed.ThreeWireSimulator;
import unnamed.VibrometerSimulator;
import unnamed.WindowController;

public final class NativeSimulatorActivity extends BaseActivity {

    /**
     * Every name onCreate accepts; each has a matching case in renderSimulator, and any other name
     * finishes the activity before content is set.
     */
    public static final Set<String> SIMULATOR_NAMES = SetFactory.setOf(new String[] { "three_wire_method", "sine_bar", "spirit_level", "two_axis_bubble_level", "magnetometer", "vibrometer", "centrifugal_tachometer", "bourdon_pressure_gauge", "ortotest_comparator", "guideway_straightness", "chuck_spindle_runout", "shaft_wear_inspection" });

    /**
     * Names locked to landscape without the keep-screen-on flag; the sensor-based simulators get
     * their orientation from their own branches in onCreate.
     */
    public static final Set<String> LANDSCAPE_SIMULATORS = SetFactory.setOf(new String[] { "guideway_straightness", "chuck_spindle_runout", "shaft_wear_inspection" });

    // Composable body that shows the simulator matching the given name
    public final void renderSimulator(String name, ComposeRecorder composer, int changed) {
        composer.startRestartGroup(-1024201616);
        // Builds the change mask: 4 if the name changed else 2, plus 32 if this instance changed
        // else 16, ORed with the caller's bits. With nothing changed and changed = 0 the mask is
        // 18, and (18 & 0x13) != 18 is false; a changed name gives 20, and 20 & 0x13 = 16 makes it
        // true.
        int dirty = (composer.changed(name) ? 4 : 2) | changed | (composer.changedInstance(this) ? 32 : 16);
        // When shouldExecute returns false the switch is not run and skipToGroupEnd is called
        // instead.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            // Sentinel compared by identity with rememberedValue to tell that nothing has been
            // stored yet.
            final EmptyKey empty = ComposerDefaults.EMPTY;
            // Each case opens a replace group with its own key and closes it with endGroup(false)
            // before break; those start and end calls must stay paired.
            switch (name) {
                case "vibrometer":
                    composer.startReplaceGroup(-710227973);
                    VibrometerSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "guideway_straightness": {
                    composer.startReplaceGroup(-710213394);
                    // The callback is rebuilt only when this activity instance changed or nothing
                    // was remembered; otherwise the stored one is reused instead of allocating a
                    // new callback on every pass.
                    boolean selfChanged = composer.changedInstance(this);
                    Object callback = composer.rememberedValue();
                    if (selfChanged || callback == empty) {
                        callback = new SimulatorCallback(this, 0);
                        composer.updateRememberedValue(callback);
                    }
                    // The guideway host gets callback index 0; the runout case uses index 1 and
                    // shaft wear uses index 2.
                    SimulatorHost.content(SimulatorKind.GUIDEWAY, (Callback) callback, SimulatorDefaults.defaultModifier, composer, 390);
                    composer.endGroup(false);
                    break;
                }
                case "ortotest_comparator":
                    composer.startReplaceGroup(-710216391);
                    ComparatorSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "shaft_wear_inspection": {
                    composer.startReplaceGroup(-710198923);
                    boolean selfChanged = composer.changedInstance(this);
                    Object callback = composer.rememberedValue();
                    if (selfChanged || callback == empty) {
                        callback = new SimulatorCallback(this, 2);
                        composer.updateRememberedValue(callback);
                    }
                    ShaftWearSimulator.content((Callback) callback, SimulatorDefaults.defaultModifier, composer, 48);
                    composer.endGroup(false);
                    break;
                }
                case "bourdon_pressure_gauge":
                    composer.startReplaceGroup(-710219195);
                    GaugeSimulators.bourdonGauge(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "spirit_level":
                    composer.startReplaceGroup(-710236196);
                    SpiritLevelSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "three_wire_method":
                    composer.startReplaceGroup(-710225414);
                    ThreeWireSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "chuck_spindle_runout": {
                    composer.startReplaceGroup(-710206068);
                    boolean selfChanged = composer.changedInstance(this);
                    Object callback = composer.rememberedValue();
                    if (selfChanged || callback == empty) {
                        callback = new SimulatorCallback(this, 1);
                        composer.updateRememberedValue(callback);
                    }
                    SimulatorHost.content(SimulatorKind.RUNOUT, (Callback) callback, SimulatorDefaults.defaultModifier, composer, 390);
                    composer.endGroup(false);
                    break;
                }
                case "sine_bar":
                    composer.startReplaceGroup(-710238728);
                    SineBarSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "two_axis_bubble_level":
                    composer.startReplaceGroup(-710233469);
                    GaugeSimulators.twoAxisLevel(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "centrifugal_tachometer":
                    composer.startReplaceGroup(-710222490);
                    TachometerSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                case "magnetometer":
                    composer.startReplaceGroup(-710230595);
                    MagnetometerSimulator.content(SimulatorDefaults.defaultModifier, composer, 6);
                    composer.endGroup(false);
                    break;
                default:
                    // A name without a case still opens and closes an empty group, so the start
                    // and end calls stay paired.
                    composer.startReplaceGroup(-541192398);
                    composer.endGroup(false);
                    break;
            }
        } else {
            composer.skipToGroupEnd();
        }
        // endRestartGroup returns null when there is no scope; otherwise the scope's update block
        // gets a SimulatorContent with the same activity, name and changed bits.
        ScopeUpdate scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new SimulatorContent(this, name, changed);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String simulator = getIntent().getStringExtra("native_simulator");

        // A null or unlisted name finishes and returns before any sensor check, window setup or
        // content.
        if (simulator == null || !SIMULATOR_NAMES.contains(simulator)) {
            finish();
            return;
        }

        // Only the level, vibrometer and magnetometer simulators need a sensor; -1 marks every
        // other name as having no requirement.
        final SensorManager manager = (SensorManager)getSystemService(SENSOR_SERVICE);
        final int requiredSensor;
        switch (simulator) {
            case "spirit_level":
            case "two_axis_bubble_level":
                requiredSensor = android.hardware.Sensor.TYPE_ACCELEROMETER;
                break;
            case "vibrometer":
                requiredSensor = android.hardware.Sensor.TYPE_ACCELEROMETER;
                break;
            case "magnetometer":
                requiredSensor = android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
                break;
            default:
                requiredSensor = -1;
                break;
        }

        // getDefaultSensor returns null when the device has no sensor of that type, so the
        // activity finishes before showing the simulator.
        if (requiredSensor != -1 && manager.getDefaultSensor(requiredSensor) == null) {
            finish();
            return;
        }

        // The spirit level, two-axis level and vibrometer lock landscape and the magnetometer
        // locks portrait, all keeping the screen on. Names in none of the branches, e.g. sine_bar,
        // set no orientation lock.
        if ("spirit_level".equals(simulator) || "two_axis_bubble_level".equals(simulator) || "vibrometer".equals(simulator)) {
            DisplayScaling.lockOrientation(this, ScreenOrientation.LANDSCAPE);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if ("magnetometer".equals(simulator)) {
            DisplayScaling.lockOrientation(this, ScreenOrientation.PORTRAIT);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (LANDSCAPE_SIMULATORS.contains(simulator)) {
            DisplayScaling.lockOrientation(this, ScreenOrientation.LANDSCAPE);
        }

        // Edge-to-edge is enabled after the orientation lock and before the bars are hidden.
        EdgeToEdge.enable(this);

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decor = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        WindowController windowController;
        // SDK 35 and up uses Api35WindowController, 30 to 34 uses Api30WindowController, and
        // anything lower uses the legacy one.
        if (sdkInt >= 35) {
            windowController = new Api35WindowController(window, decor);
        } else if (sdkInt >= 30) {
            windowController = new Api30WindowController(window, decor);
        } else {
            windowController = new LegacyWindowController(window, decor);
        }
        windowController.hide(519);
        windowController.applyBarsBehavior();

        getBackDispatcher().addCallback(this, new BackPressCallback(15, this));

        // The validated name is passed into the content that ComposeHost receives, together with
        // the values 1 and 0.
        SimulatorContent content = new SimulatorContent(this, simulator, 1, (byte) 0);
        ComposeHost.setContent(this, new ComposeContent(-1266027808, true, content));
    }

    @Override
    public final void onResume() {
        // Rebuilds a controller on each resume, since the one from onCreate is not stored, and
        // hides the bars again.
        super.onResume();

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decor = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        WindowController windowController;
        if (sdkInt >= 35) {
            windowController = new Api35WindowController(window, decor);
        } else if (sdkInt >= 30) {
            windowController = new Api30WindowController(window, decor);
        } else {
            windowController = new LegacyWindowController(window, decor);
        }
        windowController.hide(519);
        windowController.applyBarsBehavior();
    }
}
