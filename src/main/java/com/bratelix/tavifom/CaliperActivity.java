/*
 * Runs a landscape measuring-practice screen around NativeInstrumentView, set up as a caliper or a
 * micrometer according to the "instrument" intent extra. onCreate hides the system bars, binds the
 * views, styles both panels from the saved theme, wires the listeners and builds a keypad for the
 * checker panel; onResume hides the bars again. In the checker flow, showChecker opens the panel,
 * keypad input collects in enteredText, and checkAnswer grades it against the instrument's
 * reading. refreshLabels then syncs the control labels with the instrument state.
 * layoutCheckerPanel sizes the checker panel from the root width and the leftMargin and
 * rightMargin fields, so it only works once the root has been measured.
 */
package com.bratelix.tavifom;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import unnamed.AdaptiveLayout;
import unnamed.CaliperClickListener;
import unnamed.CaliperEngine;
import unnamed.DisplayScaling;
import unnamed.BackPressCallback;
import unnamed.InstrumentType;
import unnamed.InteractionFinishedListener;
import unnamed.KeyClickListener;
import unnamed.InputFocusHelper;
import unnamed.MathClamp;
import unnamed.PieceStateListener;
import unnamed.ReadingChangedListener;
import unnamed.InsetsListener;
import unnamed.ScreenOrientation;
import unnamed.ThemePalette;
import unnamed.ThemeStyler;
import unnamed.ViewTask;
import unnamed.VisualTheme;
import unnamed.DecorViewWrapper;
import unnamed.LegacyWindowController;
import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BaseActivity;
import unnamed.ConfigProvider;
import unnamed.WindowController;
import unnamed.BoundMethodReference;
import unnamed.TextMatcher;
import unnamed.EdgeToEdge;
import unnamed.ListUtils;
import unnamed.TitleBar;
import unnamed.ViewInsets;

/**
 * The view fields are null until onCreate has bound them, and refreshLabels returns early while
 * instrumentView is still null.
 */
public final class CaliperActivity extends BaseActivity {
    public static final int ZERO_VALUE = 0;
    public NativeInstrumentView instrumentView;
    public View controlsPanel;
    public TextView readingText;
    public TextView precisionText;
    public Button precisionButton;
    public Button hintsButton;
    public View checkerPanel;
    public TextView checkerTitle;
    public TextView checkerInput;
    public Button checkButton;
    public TextView feedbackText;

    /**
     * refreshLabels shows readingText only while this is true and instrumentView.guidesVisible is
     * false, and checkAnswer reapplies guide display from it after grading.
     */
    public boolean showGuides = true;
    /**
     * Text typed on the checker keypad and parsed by checkAnswer; it is cleared each time the
     * checker is opened or hidden.
     */
    public String enteredText = "";
    /**
     * Subtracted from the root width in layoutCheckerPanel, together with a fixed 16 dp.
     */
    public int leftMargin;
    public int rightMargin;
    public int pendingState;
    public boolean pendingFlag;
    /**
     * True only for the "thread_micrometer" extra, which also counts as micrometer mode in
     * onCreate.
     */
    public boolean threadMicrometer;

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
        DecorViewWrapper insetsHost = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insets;
        // Chooses a window controller by SDK level: 35 and above, 30 to 34, or the legacy one
        // below 30.
        if (Build.VERSION.SDK_INT >= 35) {
            insets = new Api35WindowController(window, insetsHost);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insets = new Api30WindowController(window, insetsHost);
        } else {
            insets = new LegacyWindowController(window, insetsHost);
        }
        // The same hide and bar-behavior sequence runs in onResume, so the bars are hidden again
        // each time the activity resumes.
        insets.hide(519);
        insets.applyBarsBehavior();
        // Must run before the findViewById calls below, which would otherwise find nothing.
        setContentView(R.layout.activity_caliper);

        instrumentView = (NativeInstrumentView)findViewById(R.id.nativeInstrumentView);
        controlsPanel = findViewById(R.id.instrumentControls);
        readingText = (TextView)findViewById(R.id.readingText);
        precisionText = (TextView)findViewById(R.id.precisionText);
        precisionButton = (Button)findViewById(R.id.precisionButton);
        hintsButton = (Button)findViewById(R.id.hintsButton);
        checkerPanel = findViewById(R.id.checkerPanel);
        checkerTitle = (TextView)findViewById(R.id.checkerTitle);
        checkerInput = (TextView)findViewById(R.id.checkerInput);
        checkButton = (Button)findViewById(R.id.checkButton);
        feedbackText = (TextView)findViewById(R.id.feedbackText);

        // The result is null when no theme was saved; the loop then finds no match and STEEL is
        // used, as it is for an unknown id.
        String theme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme profile = null;
        for (Object entry : VisualTheme.ALL) {
            if (((VisualTheme) entry).id.equals(theme)) {
                profile = (VisualTheme) entry;
                break;
            }
        }
        if (profile == null) profile = VisualTheme.STEEL;
        ThemePalette palette = profile.palette;
        ThemeStyler.applyPalette(controlsPanel, palette, false);
        ThemeStyler.applyPalette(checkerPanel, palette, true);

        // Examples: "micrometer" gives MICROMETER with thread mode off, "thread_micrometer" gives
        // MICROMETER with thread mode on, and a missing or other extra gives CALIPER.
        String instrumentName = getIntent().getStringExtra("instrument");
        threadMicrometer = "thread_micrometer".equals(instrumentName);
        boolean micrometerMode = threadMicrometer || "micrometer".equals(instrumentName);
        instrumentView.setInstrument(micrometerMode ? InstrumentType.MICROMETER : InstrumentType.CALIPER);
        instrumentView.setThreadMicrometerMode(threadMicrometer);
        instrumentView.setShowGuideText(true);

        View root = findViewById(R.id.nativeRoot);
        // The micrometer layout is scaled by 2.28 and the caliper layout by 2.
        float rootScale = micrometerMode ? 2.28f : 2f;
        DisplayScaling.applyScale(rootScale, this, ScreenOrientation.LANDSCAPE, root);
        View nativeRoot = findViewById(R.id.nativeRoot);
        ViewInsets.setListener(nativeRoot, new InsetsListener(2, this));

        instrumentView.setOnReadingChanged(new ReadingChangedListener(this, 0));
        instrumentView.setOnInteractionFinished(new InteractionFinishedListener(this, 1));
        instrumentView.setOnPieceStateChanged(new PieceStateListener(1, this));
        ((Button)findViewById(R.id.newPieceButton)).setOnClickListener(new CaliperClickListener(this, 0));
        precisionButton.setOnClickListener(new CaliperClickListener(this, 1));
        hintsButton.setOnClickListener(new CaliperClickListener(this, 2));
        ((Button)findViewById(R.id.demoButton)).setOnClickListener(new CaliperClickListener(this, 3));
        ((Button)findViewById(R.id.magnifierButton)).setOnClickListener(new CaliperClickListener(this, 4));
        ((Button)findViewById(R.id.closeCheckerButton)).setOnClickListener(new CaliperClickListener(this, 5));
        checkButton.setOnClickListener(new CaliperClickListener(this, 6));

        GridLayout keyGrid = (GridLayout)findViewById(R.id.checkerKeyGrid);
        keyGrid.setColumnCount(6);
        keyGrid.setRowCount(2);
        // Screens shorter than 360 dp get 36 dp keys, others 44 dp; at density 2 that is 72 or 88
        // px.
        int keyHeight = getResources().getConfiguration().screenHeightDp < 360 ? dpToPx(36) : dpToPx(44);
        // Twelve keys fill the 6 by 2 grid in row order: 1 to 5 and C on the top row, 6 to 0 and
        // the point below. C is drawn in red.
        for (String key : (List<String>) ListUtils.listOf(new String[]{"1", "2", "3", "4", "5", "C", "6", "7", "8", "9", "0", "."})) {
            Button button = new Button(this);
            button.setText(key);
            button.setTextSize(21.0f);
            button.setTextColor(key.equals("C") ? Color.RED : Color.rgb(44, 62, 80));
            button.setBackground(getDrawable(R.drawable.native_web_key_bg));
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinimumHeight(0);
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(new KeyClickListener(this, key, 1));
            // Zero width with weight 1 on undefined row and column specs makes the six columns
            // share the grid width equally.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1.0f), GridLayout.spec(GridLayout.UNDEFINED, 1.0f));
            params.width = 0;
            params.height = keyHeight;
            params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
            keyGrid.addView(button, params);
        }

        AdaptiveLayout.fit(this, findViewById(R.id.nativeRoot), controlsPanel,
                ListUtils.listOf(readingText, precisionText, findViewById(R.id.instructionText), findViewById(R.id.newPieceButton), precisionButton, hintsButton, findViewById(R.id.demoButton), findViewById(R.id.magnifierButton)),
                ListUtils.listOfOne(checkerPanel), 8);
        AdaptiveLayout.fit(this, findViewById(R.id.nativeRoot), checkerPanel,
                ListUtils.listOf(checkerTitle, checkerInput, feedbackText, checkButton, findViewById(R.id.closeCheckerButton)),
                null, 16);
        InputFocusHelper.bindPanelFocus(instrumentView, checkerPanel,
                new BoundMethodReference(1, instrumentView, NativeInstrumentView.class, "focusForInput",
                        "focusForInput(Landroid/graphics/RectF;)V", 0, 0, 2));
        // The root usually has no width yet at this point, so updateCheckerLayout defers the
        // sizing by posting to the root.
        updateCheckerLayout();

        getBackDispatcher().addCallback(this, new BackPressCallback(2, this));
        // The reset comes before refreshLabels so that the first labels show the reset
        // instrument's value.
        instrumentView.resetInstrumentState();
        refreshLabels();

        ConfigProvider.bindLoadingOverlay(instrumentView, findViewById(R.id.instrumentLoadingOverlay));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getWindow();
        DecorViewWrapper insetsHost = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insets;
        if (Build.VERSION.SDK_INT >= 35) {
            insets = new Api35WindowController(window, insetsHost);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insets = new Api30WindowController(window, insetsHost);
        } else {
            insets = new LegacyWindowController(window, insetsHost);
        }
        insets.hide(519);
        insets.applyBarsBehavior();
    }

    /**
     * Guide display is turned off and the instrument is reset on every call, even when the panel
     * is already open; the steps after the visibility check run only when opening it.
     */
    public final void showChecker() {
        instrumentView.guidesVisible = true;
        instrumentView.setShowGuides(false);
        instrumentView.setShowGuideText(false);
        instrumentView.resetInstrumentState();
        instrumentView.invalidate();
        if (checkerPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        instrumentView.setMagnifierEnabled(false);
        enteredText = "";
        checkerInput.setText("");
        feedbackText.setText("");
        boolean micrometer = instrumentView.getInstrumentType() == InstrumentType.MICROMETER;
        checkerTitle.setText(R.string.native_check_measurement);
        // The micrometer gets the native_check label, the caliper native_submit.
        checkButton.setText(micrometer ? R.string.native_check : R.string.native_submit);
        controlsPanel.setVisibility(View.GONE);
        // The width and gravity are set before the panel is shown, so it first appears at its
        // final size and side.
        updateCheckerLayout();
        checkerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the panels back and clears any typed input; the instrument is reset only when
     * resetPiece is true.
     */
    public final void hideChecker(boolean resetPiece) {
        checkerPanel.setVisibility(View.GONE);
        controlsPanel.setVisibility(View.VISIBLE);
        enteredText = "";
        checkerInput.setText("");
        feedbackText.setText("");
        if (resetPiece) {
            instrumentView.resetInstrumentState();
        }
    }

    public final void updateCheckerLayout() {
        View root = findViewById(R.id.nativeRoot);
        // A width of zero means the root has not been laid out yet, so the work is posted to the
        // root's message queue instead.
        if (root.getWidth() > 0) {
            layoutCheckerPanel(root, this);
        } else {
            root.post(new ViewTask(8, root, this));
        }
    }

    public static final void layoutCheckerPanel(View root, CaliperActivity activity) {
        if (root.getWidth() <= 0) {
            return;
        }
        // Example: root 1200 px, margins 40 and 60, density 2: 1200 - 40 - 60 - 32 = 1068 px
        // available, and the panel gets at most that, never below 1 px.
        int availableWidth = root.getWidth() - activity.leftMargin - activity.rightMargin - activity.dpToPx(16);
        if (availableWidth < 1) {
            availableWidth = 1;
        }
        int clamped = Math.min(MathClamp.toPx(activity.checkerPanel, 336), availableWidth);
        if (clamped < 1) {
            clamped = 1;
        }
        if (clamped > availableWidth) {
            clamped = availableWidth;
        }
        if (clamped < 1) {
            clamped = 1;
        }
        ViewGroup.LayoutParams layoutParams = activity.checkerPanel.getLayoutParams();
        // Requires checkerPanel to sit directly in a FrameLayout; any other parent makes this cast
        // throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layoutParams;
        params.width = clamped;
        boolean micrometer = activity.instrumentView.getInstrumentType() == InstrumentType.MICROMETER;
        // bottom|start for the micrometer, bottom|end otherwise
        params.gravity = micrometer ? 8388691 : 8388693;
        activity.checkerPanel.setLayoutParams(params);
    }

    public final void checkAnswer() {
        // Unparseable or empty input leaves the instrument untouched and only shows an orange
        // prompt.
        Float input = TextMatcher.toFloatOrNull(enteredText);
        if (input == null) {
            feedbackText.setTextColor(Color.rgb(255, 152, 0));
            feedbackText.setText(R.string.native_enter_reading);
            return;
        }
        // For the caliper the reading is recomputed from caliperEngine at bodyWidth; for the
        // micrometer the stored readingValue is used.
        float actual = instrumentView.instrumentType == InstrumentType.CALIPER
                ? instrumentView.caliperEngine.readingAt(instrumentView.bodyWidth) : instrumentView.readingValue;
        // The caliper tolerance is half of the current precision step plus 0.001, and the
        // micrometer tolerance is a fixed 0.01. For example, with a 0.05 step the tolerance is
        // 0.026, so 12.34 against 12.35 passes.
        boolean correct = Math.abs(input - actual) < (instrumentView.getInstrumentType() == InstrumentType.CALIPER ? CaliperEngine.STEP_TABLE[instrumentView.getCaliperEngine().precision] / 2.0f + 0.001f : 0.01f);
        if (correct) {
            feedbackText.setTextColor(Color.rgb(20, 130, 45));
            // Locale.US keeps the decimal point as '.' on every device locale, so a reading shows
            // as, for example, "12.35 mm".
            feedbackText.setText(getString(R.string.native_correct_value_format, String.format(Locale.US, "%.2f mm", Float.valueOf(actual))));
        } else {
            feedbackText.setTextColor(Color.RED);
            feedbackText.setText(getString(R.string.native_wrong_value_format, String.format(Locale.US, "%.2f mm", Float.valueOf(actual))));
        }
        // After grading, the instrument is reset and guide display is restored from showGuides, so
        // the next answer concerns a fresh state while the panel stays open.
        instrumentView.guidesVisible = false;
        instrumentView.setShowGuideText(instrumentView.showGuideText);
        instrumentView.resetInstrumentState();
        instrumentView.invalidate();
        instrumentView.setShowGuides(showGuides);
        instrumentView.setShowGuideText(showGuides);
        refreshLabels();
    }

    public final void refreshLabels() {
        if (instrumentView == null) return;
        boolean caliper = instrumentView.getInstrumentType() == InstrumentType.CALIPER;
        int visibility = caliper ? View.VISIBLE : View.GONE;
        precisionButton.setVisibility(visibility);
        precisionText.setVisibility(visibility);
        String precision;
        // Precision index 1 is shown as 0.05 and 2 as 0.02; any other index, 0 included, is shown
        // as 0.1.
        switch (instrumentView.getCaliperEngine().precision) {
            case 1: precision = "0.05"; break;
            case 2: precision = "0.02"; break;
            default: precision = "0.1";
        }
        precisionText.setText(getString(R.string.native_current_precision_format, precision));
        ((Button)findViewById(R.id.newPieceButton)).setText(R.string.native_new_piece);
        hintsButton.setText(caliper ? R.string.native_hints_toggle : R.string.native_help_toggle);
        TextView instruction = (TextView)findViewById(R.id.instructionText);
        // The instruction text is set but kept hidden.
        instruction.setVisibility(View.GONE);
        instruction.setText(R.string.native_drag_piece_between_jaws);
        readingText.setVisibility(showGuides && !instrumentView.guidesVisible ? View.VISIBLE : View.GONE);
        readingText.setText(getString(R.string.native_reading_format, String.format(Locale.US, "%.2f mm", Float.valueOf(instrumentView.getCurrentValue()))));
    }

    public final int dpToPx(int dp) {
        // The cast truncates the result: 3 dp at density 2.625 is 7.875, which becomes 7 px.
        return (int)(dp * getResources().getDisplayMetrics().density);
    }
}
