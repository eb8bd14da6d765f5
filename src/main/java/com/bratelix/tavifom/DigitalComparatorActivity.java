/*
 * Runs a portrait, full-screen digital comparator screen. Its setup order matches the caliper
 * screen, without a reading checker. onCreate hides the system bars and inflates the layout,
 * styles the control strip from the saved visual theme, and restores zero error and unit from
 * prefs. It then wires the view's callbacks and three buttons to listener objects indexed by
 * number. savePreferences writes both values back under the same keys on every onPause.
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

import java.util.WeakHashMap;

import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.ConfigProvider;
import unnamed.ComparatorClickListener;
import unnamed.ComparatorHandler;
import unnamed.ComparatorListeners;
import unnamed.DecorViewWrapper;
import unnamed.DisplayScaling;
import unnamed.EdgeToEdge;
import unnamed.InsetsListener;
import unnamed.LazyValue;
import unnamed.LegacyWindowController;
import unnamed.LengthUnit;
import unnamed.PieceStateListener;
import unnamed.ScreenOrientation;
import unnamed.ThemeStyler;
import unnamed.TitleBar;
import unnamed.ViewInsets;
import unnamed.ViewRegistry;
import unnamed.VisualTheme;
import unnamed.WindowController;

public final class DigitalComparatorActivity extends BaseActivity {
    /**
     * Cast to SharedPreferences at each use; it holds "zero_error_divisions" and "unit" under the
     * same key names as the caliper screen.
     */
    public final LazyValue prefs = new LazyValue(new ComparatorHandler(this, 0));

    public DigitalComparatorView instrumentView;
    public LinearLayout controls;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        DisplayScaling.lockOrientation(this, ScreenOrientation.PORTRAIT);
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.hide();
        }
        // Pick the window controller for the running API level and hide the system bars
        Window window = getWindow();
        // The SDK branches below pick one of three window controllers: level 35 and up, 30 to 34,
        // or older.
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        WindowController windowController;
        if (sdk >= 35) {
            windowController = new Api35WindowController(window, decorView);
        } else if (sdk >= 30) {
            windowController = new Api30WindowController(window, decorView);
        } else {
            windowController = new LegacyWindowController(window, decorView);
        }
        // onResume repeats this same hide call, so the bars are hidden again after the screen
        // returns.
        windowController.hide(519);
        windowController.applyBarsBehavior();
        // The layout must be inflated before the view lookups below.
        setContentView(R.layout.activity_digital_comparator);

        instrumentView = findViewById(R.id.digitalComparatorView);
        controls = findViewById(R.id.digitalComparatorControls);
        // A missing theme id is null, which matches no option, so the loop falls through and STEEL
        // is used.
        String selectedTheme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme selectedOption = null;
        for (VisualTheme option : VisualTheme.ALL) {
            if (option.id.equals(selectedTheme)) {
                selectedOption = option;
                break;
            }
        }
        ThemeStyler.applyPalette(controls, (selectedOption == null ? VisualTheme.STEEL : selectedOption).palette, false);

        View root = findViewById(R.id.digitalComparatorRoot);
        // Portrait scale factor 0.6333333 applied to the root; the caliper screen uses 2.0 in
        // landscape.
        DisplayScaling.applyScale(0.6333333F, this, ScreenOrientation.PORTRAIT, root);

        // A missing saved value starts the view at ZERO_VALUE (0) divisions.
        instrumentView.setZeroErrorDivisions(((SharedPreferences) prefs.getValue()).getInt("zero_error_divisions", ZERO_VALUE));
        // Only a stored value matching "in" picks INCH; the default "mm" or anything else gives
        // MM.
        instrumentView.setUnit(ConfigProvider.matches(((SharedPreferences) prefs.getValue()).getString("unit", "mm"), "in") ? LengthUnit.INCH : LengthUnit.MM);
        View insetsRoot = findViewById(R.id.digitalComparatorRoot);
        InsetsListener insetsListener = new InsetsListener(13, this);
        WeakHashMap viewMap = ViewRegistry.viewMap;
        ViewInsets.setListener(insetsRoot, insetsListener);

        // Callbacks share listener classes and are distinguished by the index passed with this
        // activity.
        instrumentView.setOnReadingChanged(new ComparatorListeners(this, 0));
        instrumentView.setOnInteractionFinished(new ComparatorHandler(this, 2));
        instrumentView.setOnUnitChanged(new ComparatorListeners(this, 1));
        instrumentView.setOnPowerChanged(new ComparatorListeners(this, 2));
        instrumentView.setOnZeroPressed(new ComparatorHandler(this, 3));
        instrumentView.setOnPieceStateChanged(new PieceStateListener(6, this));

        ((Button) findViewById(R.id.digitalComparatorNewPiece)).setOnClickListener(new ComparatorClickListener(this, 0));
        ((Button) findViewById(R.id.digitalComparatorDemo)).setOnClickListener(new ComparatorClickListener(this, 1));
        ((Button) findViewById(R.id.digitalComparatorMagnifier)).setOnClickListener(new ComparatorClickListener(this, 2));
        // The back callback is tied to this activity, so it is only active while the activity is.
        getBackDispatcher().addCallback(this, new BackPressCallback(5, this));
        // State is reset before the resolution label is set, so the screen opens fresh.
        instrumentView.resetState();
        updateResolution();
        ConfigProvider.bindLoadingOverlay(instrumentView, findViewById(R.id.digitalComparatorLoadingOverlay));
    }

    @Override
    public final void onPause() {
        // Zero error and unit are saved before super.onPause whenever the screen leaves the
        // foreground.
        savePreferences();
        super.onPause();
    }

    @Override
    public final void onResume() {
        // System bars are hidden again on each resume.
        super.onResume();
        Window window = getWindow();
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        WindowController windowController;
        if (sdk >= 35) {
            windowController = new Api35WindowController(window, decorView);
        } else if (sdk >= 30) {
            windowController = new Api30WindowController(window, decorView);
        } else {
            windowController = new LegacyWindowController(window, decorView);
        }
        windowController.hide(519);
        windowController.applyBarsBehavior();
    }

    /**
     * apply writes asynchronously. Any unit other than MM is stored as "in", matching the parse in
     * onCreate.
     */
    public final void savePreferences() {
        SharedPreferences preferences = (SharedPreferences) prefs.getValue();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("zero_error_divisions", instrumentView.getEngine().zeroErrorDivisions);
        editor.putString("unit", instrumentView.getEngine().unit == LengthUnit.MM ? "mm" : "in");
        editor.apply();
    }

    /**
     * Skips the update if the view is not yet assigned. The precision shown is fixed at "0.01".
     */
    public final void updateResolution() {
        if (instrumentView == null) return;
        ((TextView) findViewById(R.id.digitalComparatorResolution)).setText(getString(R.string.native_current_precision_format, "0.01"));
    }

    /**
     * Default zero error used when prefs have no saved value.
     */
    public static final int ZERO_VALUE = 0;
}
