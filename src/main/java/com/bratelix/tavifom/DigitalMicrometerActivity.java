/*
 * Sets up a landscape micrometer screen around a DigitalMicrometerView, which exposes an engine,
 * and a LinearLayout of controls coloured from the app-wide theme preference. onCreate copies the
 * stored zero-error divisions and unit into the view, registers the view's listeners and the four
 * button handlers, then resets the view. onPause writes the same two values back through
 * saveSettings, so the pair carries over between launches. onResume repeats the window-controller
 * steps. The static updateReadouts formats the zero error in millimetres into two text views that
 * the caller supplies.
 */
package com.bratelix.tavifom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.WeakHashMap;

import unnamed.AdaptiveLayout;
import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.ConfigProvider;
import unnamed.DecorViewWrapper;
import unnamed.DisplayScaling;
import unnamed.EdgeToEdge;
import unnamed.InsetsListener;
import unnamed.LazyValue;
import unnamed.LegacyWindowController;
import unnamed.LengthUnit;
import unnamed.ListUtils;
import unnamed.MicrometerCallback;
import unnamed.MicrometerClickListener;
import unnamed.MicrometerEngine;
import unnamed.MicrometerTask;
import unnamed.PieceStateListener;
import unnamed.ScreenOrientation;
import unnamed.ThemeStyler;
import unnamed.TitleBar;
import unnamed.ViewInsets;
import unnamed.ViewRegistry;
import unnamed.VisualTheme;
import unnamed.WindowController;

/**
 * Hosts the digital-micrometer simulator: enables edge-to-edge, hides the
 * system bars, locks a landscape orientation, wires the view's callbacks and
 * persists the zero error and unit across launches.
 */
public final class DigitalMicrometerActivity extends BaseActivity {
    public static final int STABILITY = 0;
    /**
     * Keys that onCreate reads and saveSettings writes; if either side changes a string,
     * previously saved values stop being found.
     */
    private static final String KEY_ZERO_DIVS = "zero_error_divisions";
    private static final String KEY_UNIT = "unit";

    /**
     * Assigned in onCreate. updateResolutionText checks it for null, but updateReadouts and
     * saveSettings use it directly, so they need onCreate to have run first.
     */
    public DigitalMicrometerView instrumentView;
    public LinearLayout controls;

    // Loaded lazily on first access.
    public final LazyValue preferences = new LazyValue(new MicrometerTask(this, 3));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        DisplayScaling.lockOrientation(this, ScreenOrientation.LANDSCAPE);
        TitleBar actionBar = getTitleBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Window window = getWindow();
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insetsPolicy;
        // Picks the controller by SDK level: 35 and up, 30 to 34, or below 30. A device on SDK 33,
        // for example, gets Api30WindowController.
        if (Build.VERSION.SDK_INT >= 35) {
            insetsPolicy = new Api35WindowController(window, decorView);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsPolicy = new Api30WindowController(window, decorView);
        } else {
            insetsPolicy = new LegacyWindowController(window, decorView);
        }
        // hide is followed by applyBarsBehavior, and onResume repeats the same sequence because
        // onCreate runs only once per instance.
        insetsPolicy.hide(519);
        insetsPolicy.applyBarsBehavior();

        setContentView(R.layout.activity_digital_micrometer);
        instrumentView = (DigitalMicrometerView) findViewById(R.id.digitalMicrometerView);
        controls = (LinearLayout) findViewById(R.id.digitalMicrometerControls);
        String selectedTheme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme theme = null;
        // If the stored id is missing or matches no entry, theme stays null and the palette falls
        // back to STEEL.
        for (VisualTheme candidate : VisualTheme.ALL) {
            if (candidate.id.equals(selectedTheme)) {
                theme = candidate;
                break;
            }
        }
        ThemeStyler.applyPalette(controls, (theme == null ? VisualTheme.STEEL : theme).palette, false);
        DisplayScaling.applyScale(2.3905325F, this, ScreenOrientation.LANDSCAPE, (View) findViewById(R.id.digitalMicrometerRoot));

        instrumentView.setZeroErrorDivisions(((SharedPreferences) preferences.getValue()).getInt(KEY_ZERO_DIVS, 0));
        // Only the exact string "in" selects INCH. The default "mm" and any other stored value,
        // such as "IN", select MM.
        LengthUnit unit = "in".equals(((SharedPreferences) preferences.getValue()).getString(KEY_UNIT, "mm")) ? LengthUnit.INCH : LengthUnit.MM;
        instrumentView.setUnit(unit);

        View root = (View) findViewById(R.id.digitalMicrometerRoot);
        InsetsListener insetsListener = new InsetsListener(14, this);
        // Touches ViewTags so that its static state is initialized.
        WeakHashMap viewTags = ViewRegistry.viewMap;
        ViewInsets.setListener(root, insetsListener);

        // Every view listener and button handler below is built with this activity. All of them
        // are registered before reset is called.
        instrumentView.setOnReadingChanged(new MicrometerCallback(this, 0));
        instrumentView.setOnInteractionFinished(new MicrometerTask(this, 1));
        instrumentView.setOnUnitChanged(new MicrometerCallback(this, 1));
        instrumentView.setOnPowerChanged(new MicrometerCallback(this, 2));
        instrumentView.setOnZeroPressed(new MicrometerTask(this, 2));
        instrumentView.setOnPieceStateChanged(new PieceStateListener(7, this));
        ((Button) findViewById(R.id.digitalMicrometerNewPiece)).setOnClickListener(new MicrometerClickListener(this, 2));
        ((Button) findViewById(R.id.digitalMicrometerDemo)).setOnClickListener(new MicrometerClickListener(this, 3));
        ((Button) findViewById(R.id.digitalMicrometerZeroError)).setOnClickListener(new MicrometerClickListener(this, 0));
        ((Button) findViewById(R.id.digitalMicrometerMagnifier)).setOnClickListener(new MicrometerClickListener(this, 1));

        AdaptiveLayout.fit(this, (View) findViewById(R.id.digitalMicrometerRoot), controls,
                ListUtils.listOfOne(findViewById(R.id.digitalMicrometerResolution)),
                null, 24);

        getBackDispatcher().addCallback(this, new BackPressCallback(6, this));

        instrumentView.reset();
        updateResolutionText();

        ConfigProvider.bindLoadingOverlay(instrumentView, (View) findViewById(R.id.digitalMicrometerLoadingOverlay));
    }

    /**
     * Converts divisions to millimetres at 0.001 mm each before snapping, so -3 divisions gives
     * -0.003, shown as "-0.003 mm" if snap leaves it unchanged. Locale.US keeps a dot as the
     * decimal separator, and the + flag always prints a sign. The text always reads in mm,
     * whatever unit is selected.
     */
    public static final void updateReadouts(DigitalMicrometerActivity activity, TextView readingTextView, TextView capacityTextView) {
        float zeroError = MicrometerEngine.snap(activity.instrumentView.getEngine().zeroErrorDivisions * 0.001F);
        readingTextView.setText(String.format(Locale.US, "%+.3f mm", zeroError));
        capacityTextView.setText(String.format(Locale.US, "0.000 mm \u2192 %+.3f mm", zeroError));
    }

    /**
     * Does nothing until onCreate has assigned instrumentView. The precision is fixed at "0.001"
     * and substituted into the string resource.
     */
    public final void updateResolutionText() {
        if (instrumentView == null) return;
        String precision = "0.001";
        TextView resolutionTextView = (TextView) findViewById(R.id.digitalMicrometerResolution);
        resolutionTextView.setText(getString(R.string.native_current_precision_format, precision));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getWindow();
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insetsPolicy;
        if (Build.VERSION.SDK_INT >= 35) {
            insetsPolicy = new Api35WindowController(window, decorView);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsPolicy = new Api30WindowController(window, decorView);
        } else {
            insetsPolicy = new LegacyWindowController(window, decorView);
        }
        insetsPolicy.hide(519);
        insetsPolicy.applyBarsBehavior();
    }

    /**
     * Saving before super.onPause writes the current values each time the activity leaves the
     * foreground.
     */
    @Override
    public final void onPause() {
        saveSettings();
        super.onPause();
    }

    /**
     * Writes "mm" for MM and "in" for every other unit, which are the two strings onCreate maps
     * back. apply() updates the in-memory preferences at once and writes them to disk in the
     * background.
     */
    public final void saveSettings() {
        SharedPreferences sharedPreferences = (SharedPreferences) preferences.getValue();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ZERO_DIVS, instrumentView.getEngine().zeroErrorDivisions);
        editor.putString(KEY_UNIT, instrumentView.getEngine().unit == LengthUnit.MM ? "mm" : "in");
        editor.apply();
    }

    /**
     * Scales by display density and truncates toward zero. For example, 5 dp at density 1.5 gives
     * 7.5, returned as 7.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
