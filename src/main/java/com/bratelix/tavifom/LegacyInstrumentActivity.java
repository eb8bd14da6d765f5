/*
 * Shows one of three legacy measuring instruments full screen, chosen from the "legacy_instrument"
 * intent extra. onCreate picks the type and orientation, hides the title bar and system bars, and
 * inflates the layout. It then applies the saved theme palette to the controls, sizes the
 * instrument by a per-type frame ratio, and wires the view's reading and interaction callbacks,
 * four buttons, insets and back handling. refreshUi builds the reading text and per-type button
 * labels from the instrument view's current type and values. It relies on the view fields that
 * onCreate assigns.
 */
package com.bratelix.tavifom;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;
import java.util.WeakHashMap;

import unnamed.TitleBar;
import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.Assertions;
import unnamed.BevelState;
import unnamed.ClickHandler;
import unnamed.ConfigProvider;
import unnamed.DecorViewWrapper;
import unnamed.ExternalScale;
import unnamed.BackPressCallback;
import unnamed.ListUtils;
import unnamed.LegacyInstrumentType;
import unnamed.LegacyWindowController;
import unnamed.MathClamp;
import unnamed.MeasurementMode;
import unnamed.DisplayScaling;
import unnamed.ReadingChangedHandler;
import unnamed.ScreenOrientation;
import unnamed.ViewRegistry;
import unnamed.EdgeToEdge;
import unnamed.BaseActivity;
import unnamed.AdaptiveLayout;
import unnamed.ThemeStyler;
import unnamed.ViewInsets;
import unnamed.ViewInsetsListener;
import unnamed.VisualTheme;
import unnamed.WindowController;

public final class LegacyInstrumentActivity extends BaseActivity {

    /**
     * Assigned once in onCreate from the layout; refreshUi returns early while it is still null.
     */
    public LegacyInstrumentView instrumentView;

    /**
     * Receives the theme palette in onCreate, and 8 dp padding on every side when the bevel
     * protractor is shown.
     */
    public View controlsView;

    /**
     * Holds the formatted reading that refreshUi builds on every call.
     */
    public TextView readingText;

    /**
     * Shown with a mode or sensitivity label for the comparator and stand, and set to GONE for the
     * bevel protractor.
     */
    public Button secondaryButton;

    /**
     * Visible only while the instrument view reports help as shown; onCreate turns help off, so it
     * starts hidden.
     */
    public TextView instructionText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // Any value other than the two matched names, including a missing extra (null), falls
        // through to the external dial comparator; calling equals on the literal keeps a null
        // extra from throwing.
        final String instrumentName = getIntent().getStringExtra("legacy_instrument");
        final LegacyInstrumentType type;
        if ("bevel_protractor".equals(instrumentName)) {
            type = LegacyInstrumentType.BEVEL_PROTRACTOR;
        } else if ("dial_indicator_stand".equals(instrumentName)) {
            type = LegacyInstrumentType.DIAL_INDICATOR_STAND;
        } else {
            type = LegacyInstrumentType.EXTERNAL_DIAL_COMPARATOR;
        }
        // Only the dial indicator stand runs in portrait and the other two types lock landscape;
        // the same orientation is passed to applyScale later.
        final ScreenOrientation orientation = type == LegacyInstrumentType.DIAL_INDICATOR_STAND ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
        DisplayScaling.lockOrientation(this, orientation);

        final TitleBar actionBar = getTitleBar();
        // getTitleBar() may return null, so the check is needed before hiding.
        if (actionBar != null) {
            actionBar.hide();
        }

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decor = new DecorViewWrapper(decorView);
        // Picks the window controller by SDK level: 35 and up, 30 to 34, or the legacy one below
        // 30; for example SDK 33 gets Api30WindowController.
        int sdkInt = Build.VERSION.SDK_INT;
        WindowController windowController;
        if (sdkInt >= 35) {
            windowController = new Api35WindowController(window, decor);
        } else if (sdkInt >= 30) {
            windowController = new Api30WindowController(window, decor);
        } else {
            windowController = new LegacyWindowController(window, decor);
        }
        // The same hiding runs again in onResume, so the bars are hidden once more each time the
        // activity returns to the foreground.
        windowController.hide(519);
        windowController.applyBarsBehavior();

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_legacy_instrument);
        instrumentView = findViewById(R.id.legacyInstrumentView);
        controlsView = findViewById(R.id.legacyControls);
        readingText = findViewById(R.id.legacyReading);
        secondaryButton = findViewById(R.id.legacySecondary);
        instructionText = findViewById(R.id.legacyInstruction);

        // The loop keeps the first theme whose id equals the stored value; when nothing was
        // stored, the null value matches no id and STEEL is used.
        final String selectedTheme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme savedTheme = null;
        for (VisualTheme candidate : VisualTheme.ALL) {
            if (candidate.id.equals(selectedTheme)) {
                savedTheme = candidate;
                break;
            }
        }
        ThemeStyler.applyPalette(controlsView, (savedTheme == null ? VisualTheme.STEEL : savedTheme).palette, false);
        // The type has to be on the view before refreshUi, which reads it back through getType.
        instrumentView.setInstrument(type);
        final float frameRatio;
        // Each instrument has a fixed frame ratio. A new LegacyInstrumentType needs a case here, or the
        // assertion branch runs and the rest of onCreate is skipped.
        switch (type) {
            case EXTERNAL_DIAL_COMPARATOR:
                frameRatio = 2.1538463f;
                break;
            case DIAL_INDICATOR_STAND:
                frameRatio = 0.6333333f;
                break;
            case BEVEL_PROTRACTOR:
                frameRatio = 1.0f;
                break;
            default:
                Assertions.unreachable();
                return;
        }
        // Uses the same root view that the insets listener and AdaptiveLayout use below.
        DisplayScaling.applyScale(frameRatio, this, orientation, findViewById(R.id.legacyRoot));
        // With help off, the first refreshUi sets the instruction text to GONE.
        instrumentView.setShowHelp(false);
        // Two ReadingChangedHandler instances that differ only by the integer: 0 for reading
        // changes, 1 for finished interactions.
        instrumentView.setOnReadingChanged(new ReadingChangedHandler(this, 0));
        instrumentView.setOnInteractionFinished(new ReadingChangedHandler(this, 1));

        final Button newButton = findViewById(R.id.legacyNewPiece);
        // Each button gets its own ClickHandler index: 0 new piece, 1 secondary, 2 help, 3 demo.
        newButton.setOnClickListener(new ClickHandler(this, 0));

        secondaryButton.setOnClickListener(new ClickHandler(this, 1));
        findViewById(R.id.legacyHelp).setOnClickListener(new ClickHandler(this, 2));
        findViewById(R.id.legacyDemo).setOnClickListener(new ClickHandler(this, 3));

        final View insetsRoot = findViewById(R.id.legacyRoot);
        final ViewInsetsListener insetsListener = new ViewInsetsListener(20, this);
        WeakHashMap viewMap = ViewRegistry.viewMap;
        ViewInsets.setListener(insetsRoot, insetsListener);

        AdaptiveLayout.fit(this, findViewById(R.id.legacyRoot), controlsView, ListUtils.listOf(new TextView[] { readingText, instructionText }), null, 24);
        getBackDispatcher().addCallback(this, new BackPressCallback(14, this));
        // First render of the reading and labels, after every view field above has been assigned.
        refreshUi();

        final View overlay = findViewById(R.id.instrumentLoadingOverlay);
        // The loading overlay is bound last, once the instrument view is fully configured.
        ConfigProvider.bindLoadingOverlay(instrumentView, overlay);
    }

    @Override
    public final void onResume() {
        // Rebuilds a controller instead of reusing the one from onCreate, which was not stored,
        // and hides the bars again.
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

    /**
     * Truncates toward zero instead of rounding: 8 dp at density 2.625 is 21.0, giving 21, and 3
     * dp at density 2.75 is 8.25, giving 8.
     */
    public final int dpToPx(int dp) {
        final float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Nothing is cached between calls; each call reads the type, reading, mode and help flag from
     * the instrument view again.
     */
    public final void refreshUi() {
        if (instrumentView == null) {
            return;
        }

        final Button helpButton = findViewById(R.id.legacyHelp);
        helpButton.setVisibility(View.VISIBLE);

        final Button demoButton = findViewById(R.id.legacyDemo);
        // The demo button is hidden only for the bevel protractor, while the help button is always
        // made visible.
        demoButton.setVisibility(instrumentView.getType() == LegacyInstrumentType.BEVEL_PROTRACTOR ? View.GONE : View.VISIBLE);

        final String reading;
        switch (instrumentView.getType()) {
            case EXTERNAL_DIAL_COMPARATOR: {
                final ExternalScale external = instrumentView.external;
                // In relative mode the signed reading is formatted here, e.g. 0.5 gives "+0.50 mm"
                // and -0.123 gives "-0.12 mm"; any other mode uses the scale's own formatReading
                // text.
                reading = external.mode == MeasurementMode.RELATIVE ? String.format(Locale.US, "%+.2f mm", instrumentView.getReading()) : external.formatReading();
                break;
            }
            case DIAL_INDICATOR_STAND:
                // The explicit sign means zero deviation prints as "+0.00 mm"; Locale.US keeps the
                // decimal point a dot.
                reading = String.format(Locale.US, "%+.2f mm", instrumentView.getDeviation());
                break;
            case BEVEL_PROTRACTOR: {
                final BevelState bevel = instrumentView.bevel;
                // Each bratelix step is 5 minutes, so step 12 would be 60′, a whole degree. For
                // example, 37.6° with step 7 shows "37° 35′", and with step 12 it shows "38° 00′".
                // The degree value is clamped to the range 0 to 180.
                final int degrees = (int)(float)Math.floor(bevel.getDegrees());
                // A bratelix step of 12 or more rounds up to the next whole degree
                reading = String.format(Locale.US, "%d° %02d′", MathClamp.clamp(bevel.bratelixStep() >= 12 ? degrees + 1 : degrees, 0, 180), bevel.bratelixStep() >= 12 ? 0 : bevel.bratelixStep() * 5);
                break;
            }
            default:
                // Returning here skips the reading text and label updates below for an unknown
                // type.
                Assertions.unreachable();
                return;
        }
        // The reading string fills the placeholder of a string resource rather than being shown on
        // its own.
        readingText.setText(getString(R.string.native_reading_format, reading));
        instructionText.setVisibility(instrumentView.getShowHelp() ? View.VISIBLE : View.GONE);

        final Button newButton = findViewById(R.id.legacyNewPiece);
        switch (instrumentView.getType()) {
            case EXTERNAL_DIAL_COMPARATOR: {
                helpButton.setText(R.string.native_help_toggle);
                secondaryButton.setVisibility(View.VISIBLE);
                // The label names the mode other than the current one: DIRECT shows the relative
                // label, and any other mode shows the direct label.
                secondaryButton.setText(getString(instrumentView.getExternal().mode == MeasurementMode.DIRECT ? R.string.native_mode_relative : R.string.native_mode_direct));
                instructionText.setText(R.string.native_external_instruction);
                newButton.setText(R.string.native_new_piece);
                break;
            }
            case DIAL_INDICATOR_STAND: {
                helpButton.setText(R.string.native_help_toggle);
                secondaryButton.setVisibility(View.VISIBLE);
                // The indicator's sensitivity value fills the placeholder in the format resource.
                secondaryButton.setText(getString(R.string.native_sensitivity_format, instrumentView.getIndicator().sensitivity));
                instructionText.setText(R.string.native_indicator_instruction);
                newButton.setText(R.string.native_new_piece);
                break;
            }
            case BEVEL_PROTRACTOR: {
                helpButton.setText("?");
                secondaryButton.setVisibility(View.GONE);
                // The view's own help box lies below the rows that its 1.5-width drawing shows.
                instructionText.setText(R.string.native_bevel_help);
                // Only the bevel case sets this padding; the other cases leave the controls'
                // padding as the layout defined it.
                controlsView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
                newButton.setText(R.string.native_random_angle);
                break;
            }
            default:
                Assertions.unreachable();
        }
    }
}
