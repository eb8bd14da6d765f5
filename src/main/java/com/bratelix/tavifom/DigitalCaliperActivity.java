/*
 * Runs a landscape, full-screen digital caliper screen with a reading checker panel that has its
 * own keypad. onCreate hides the system bars and inflates the layout, styles the panels from the
 * saved visual theme, and restores zero error and unit from prefs. It then hands the view's
 * callbacks and each button to listener objects built with this activity and an index. Zero error
 * and unit go out under the same two keys in savePreferences on every onPause, so a later onCreate
 * reads them back. The checker state (enteredText, pieceIndex, checkCount) sits in public fields,
 * and resetChecker returns the checker to its hidden, empty state.
 */
package com.bratelix.tavifom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import unnamed.AdaptiveLayout;
import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.BoundMethodReference;
import unnamed.CaliperClickListener;
import unnamed.CaliperHandler;
import unnamed.CaliperListeners;
import unnamed.CaliperEngine;
import unnamed.ConfigProvider;
import unnamed.DecorViewWrapper;
import unnamed.DisplayScaling;
import unnamed.EdgeToEdge;
import unnamed.InputFocusHelper;
import unnamed.InsetsListener;
import unnamed.KeyClickListener;
import unnamed.LazyValue;
import unnamed.LegacyWindowController;
import unnamed.LengthUnit;
import unnamed.ListUtils;
import unnamed.PieceStateListener;
import unnamed.ScreenOrientation;
import unnamed.ThemePalette;
import unnamed.ThemeStyler;
import unnamed.TitleBar;
import unnamed.ViewInsets;
import unnamed.ViewRegistry;
import unnamed.ViewTask;
import unnamed.VisualTheme;
import unnamed.WindowController;

public final class DigitalCaliperActivity extends BaseActivity {
    /**
     * Read through a cast to SharedPreferences at every use, so its value must be that store; it
     * holds the "zero_error_divisions" and "unit" keys.
     */
    public final LazyValue prefs = new LazyValue(new CaliperHandler(this, 0));

    public DigitalCaliperView instrumentView;
    public View controls;
    public View checkerPanel;
    public TextView checkerTitle;
    public TextView checkerInput;
    public Button checkButton;
    public TextView feedbackText;

    /**
     * Cleared together with checkerInput and feedbackText in resetChecker, so the typed text and
     * the shown input start out matching.
     */
    public String enteredText = "";
    public int pieceIndex = ZERO_VALUE;
    public int checkCount = ZERO_VALUE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        DisplayScaling.lockOrientation(this, ScreenOrientation.LANDSCAPE);
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.hide();
        }
        // Pick the window controller for the running API level and hide the system bars
        Window window = getWindow();
        // Each branch below gets the same window and decor wrapper; the chosen controller depends
        // only on the running SDK level.
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        WindowController windowController;
        // Levels 35 and up, 30 to 34, and everything older each get their own controller type.
        if (sdk >= 35) {
            windowController = new Api35WindowController(window, decorView);
        } else if (sdk >= 30) {
            windowController = new Api30WindowController(window, decorView);
        } else {
            windowController = new LegacyWindowController(window, decorView);
        }
        // onResume passes the same mask, so the bars are hidden again when the screen comes back.
        windowController.hide(519);
        windowController.applyBarsBehavior();
        // The layout must be inflated before the findViewById lookups below, or they would return
        // null.
        setContentView(R.layout.activity_digital_caliper);

        instrumentView = findViewById(R.id.digitalInstrumentView);
        controls = findViewById(R.id.digitalControls);
        checkerPanel = findViewById(R.id.digitalCheckerPanel);
        checkerTitle = findViewById(R.id.digitalCheckerTitle);
        checkerInput = findViewById(R.id.digitalCheckerInput);
        checkButton = findViewById(R.id.digitalCheckButton);
        feedbackText = findViewById(R.id.digitalFeedbackText);
        // The theme id comes from a separate prefs file. A missing key gives null, which no option
        // id equals, so the loop finds nothing and STEEL is used.
        String selectedTheme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme selectedOption = null;
        for (VisualTheme option : VisualTheme.ALL) {
            if (option.id.equals(selectedTheme)) {
                selectedOption = option;
                break;
            }
        }
        ThemePalette theme = (selectedOption == null ? VisualTheme.STEEL : selectedOption).palette;
        // The last flag is false for the control strip and true for the checker panel, so the two
        // panels are styled differently from one palette.
        ThemeStyler.applyPalette(controls, theme, false);
        ThemeStyler.applyPalette(checkerPanel, theme, true);

        View root = findViewById(R.id.digitalRoot);
        // Scale factor 2.0 for the landscape root; the comparator screen uses 0.6333333 in
        // portrait.
        DisplayScaling.applyScale(2.0F, this, ScreenOrientation.LANDSCAPE, root);

        // With no saved value, the view starts with zero error divisions of ZERO_VALUE (0).
        instrumentView.setZeroErrorDivisions(((SharedPreferences) prefs.getValue()).getInt("zero_error_divisions", ZERO_VALUE));
        // Only a stored unit matching "in" selects INCH; the default "mm" or any other string
        // gives MM.
        instrumentView.setUnit(ConfigProvider.matches(((SharedPreferences) prefs.getValue()).getString("unit", "mm"), "in") ? LengthUnit.INCH : LengthUnit.MM);
        View insetsRoot = findViewById(R.id.digitalRoot);
        InsetsListener insetsListener = new InsetsListener(12, this);
        WeakHashMap viewMap = ViewRegistry.viewMap;
        ViewInsets.setListener(insetsRoot, insetsListener);

        // Several callbacks share one listener class and are told apart by the index argument (0,
        // 1, 2 for CaliperListeners; 2, 3 for CaliperHandler).
        instrumentView.setOnReadingChanged(new CaliperListeners(this, 0));
        instrumentView.setOnInteractionFinished(new CaliperHandler(this, 2));
        instrumentView.setOnUnitChanged(new CaliperListeners(this, 1));
        instrumentView.setOnPowerChanged(new CaliperListeners(this, 2));
        instrumentView.setOnZeroPressed(new CaliperHandler(this, 3));
        instrumentView.setOnPieceStateChanged(new PieceStateListener(5, this));

        ((Button) findViewById(R.id.digitalNewPieceButton)).setOnClickListener(new CaliperClickListener(this, 0));
        ((Button) findViewById(R.id.digitalDemoButton)).setOnClickListener(new CaliperClickListener(this, 1));
        ((Button) findViewById(R.id.digitalZeroErrorButton)).setOnClickListener(new CaliperClickListener(this, 2));
        ((Button) findViewById(R.id.digitalMagnifierButton)).setOnClickListener(new CaliperClickListener(this, 3));
        ((Button) findViewById(R.id.digitalCloseCheckerButton)).setOnClickListener(new CaliperClickListener(this, 4));
        checkButton.setOnClickListener(new CaliperClickListener(this, 5));
        AdaptiveLayout.fit(this, root, controls, ListUtils.listOfOne(findViewById(R.id.digitalResolutionText)), ListUtils.listOfOne(checkerPanel), 8);
        AdaptiveLayout.fit(this, root, checkerPanel, ListUtils.listOf(new TextView[]{checkerTitle, checkerInput, feedbackText}), null, 16);

        // Keypad of the reading checker
        GridLayout keyGrid = (GridLayout) findViewById(R.id.digitalCheckerKeyGrid);
        // Twelve labels exactly fill the 6 by 2 grid, six keys per row.
        keyGrid.setColumnCount(6);
        keyGrid.setRowCount(2);
        // Screens under 360 dp tall get 36 dp keys, all others 44 dp; at density 2.0 that is 72 or
        // 88 px.
        int keyHeight = getResources().getConfiguration().screenHeightDp < 360 ? toPx(36) : toPx(44);
        for (String key : (List<String>) ListUtils.listOf(new String[]{"1", "2", "3", "4", "5", "C", "6", "7", "8", "9", "0", "."})) {
            Button button = new Button(this);
            button.setText(key);
            button.setTextSize(21.0F);
            // The clear key "C" is red; the digits and the decimal point use one dark colour.
            button.setTextColor(ConfigProvider.matches(key, "C") ? Color.RED : Color.rgb(44, 62, 80));
            button.setBackground(getDrawable(R.drawable.native_web_key_bg));
            // Zero minimum sizes and padding let the weighted columns shrink on narrow screens
            // instead of overflowing.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinimumHeight(0);
            button.setPadding(0, 0, 0, 0);
            // Each key gets its own listener that carries its label, so one handler can tell the
            // keys apart.
            button.setOnClickListener(new KeyClickListener(this, key, 2));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1.0F),
                    GridLayout.spec(GridLayout.UNDEFINED, 1.0F));
            // Width 0 with column weight 1.0 splits the grid width evenly among the six columns.
            params.width = 0;
            params.height = keyHeight;
            params.setMargins(toPx(2), toPx(2), toPx(2), toPx(2));
            keyGrid.addView(button, params);
        }

        // Links the checker panel's focus to the caliper view's focusForInput(RectF) through a
        // bound method reference.
        InputFocusHelper.bindPanelFocus(instrumentView, checkerPanel,
                new BoundMethodReference(1, instrumentView, DigitalCaliperView.class, "focusForInput",
                        "focusForInput(Landroid/graphics/RectF;)V", 0, 0, 3));
        // The checker starts hidden. resetChecker and showResolution hide it again.
        checkerPanel.setVisibility(View.GONE);
        // Posting defers the task until the root has been through a layout pass.
        root.post(new ViewTask(18, root, this));

        getBackDispatcher().addCallback(this, new BackPressCallback(4, this));
        // The view is reset before the resolution label is shown, so the screen opens in a fresh
        // state.
        instrumentView.reset();
        showResolution();
        ConfigProvider.bindLoadingOverlay(instrumentView, findViewById(R.id.digitalLoadingOverlay));
    }

    @Override
    public final void onPause() {
        // Saving runs before super.onPause, so zero error and unit are written out whenever the
        // screen leaves the foreground.
        savePreferences();
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Hiding the system bars again on resume restores full screen after the app returns to the
        // foreground.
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
     * Hides the checker, shows the controls again, and unlocks input on the instrument. invalidate
     * redraws it right away, and all checker text is emptied.
     */
    public final void resetChecker() {
        checkerPanel.setVisibility(View.GONE);
        controls.setVisibility(View.VISIBLE);
        instrumentView.setInputLocked(false);
        instrumentView.invalidate();
        enteredText = "";
        checkerInput.setText("");
        feedbackText.setText("");
    }

    /**
     * Multiplies by display density and truncates toward zero: 44 dp at 2.75 gives 121 px, and 2
     * dp at 1.5 gives 3 px.
     */
    public final int toPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * apply writes asynchronously. Any unit other than MM is stored as "in", matching how onCreate
     * parses it.
     */
    public final void savePreferences() {
        SharedPreferences preferences = (SharedPreferences) prefs.getValue();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("zero_error_divisions", instrumentView.getEngine().zeroErrorDivisions);
        editor.putString("unit", instrumentView.getEngine().unit == LengthUnit.MM ? "mm" : "in");
        editor.apply();
    }

    /**
     * Returns early if called before onCreate assigns the view. The precision shown is fixed at
     * "0.001", whatever the unit.
     */
    public final void showResolution() {
        if (instrumentView == null) return;
        checkerPanel.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.digitalResolutionText)).setText(getString(R.string.native_current_precision_format, "0.001"));
    }

    /**
     * Converts zero error divisions to millimetres at 0.001 mm each. Locale.US forces a dot as the
     * decimal separator, and %+ always prints the sign: 0 divisions shows "+0.000 mm", and 12
     * divisions gives 0.012, shown as "+0.012 mm" and "0.000 mm → +0.012 mm".
     */
    public static final void updateReadouts(DigitalCaliperActivity activity, TextView zeroErrorText, TextView offsetText) {
        float zeroErrorMm = CaliperEngine.round3(activity.instrumentView.getEngine().zeroErrorDivisions * 0.001F);
        zeroErrorText.setText(String.format(Locale.US, "%+.3f mm", zeroErrorMm));
        offsetText.setText(String.format(Locale.US, "0.000 mm → %+.3f mm", zeroErrorMm));
    }

    /**
     * Default for pieceIndex, checkCount and a missing saved zero error.
     */
    public static final int ZERO_VALUE = 0;
}
