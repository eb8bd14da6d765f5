/*
 * Builds the app's launcher menu in code: a dark scroll view holds a vertical list with a title
 * and one full-width button per screen. onCreate creates the list first and only then calls entry
 * for each row, because entry appends to the shared list field. A click starts the row's activity
 * with at most one string extra. Several rows open the same activity class and differ only in that
 * extra's value.
 */
package com.bratelix.tavifom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.BaseActivity;

/**
 * The menu that the compatibility gate opens: one button a screen, each starting that screen with
 * the intent extra it reads.
 */
public final class MainActivity extends BaseActivity {

    /**
     * The column that entry appends to; it is null until onCreate assigns it, so every entry call
     * must come after it is created.
     */
    private LinearLayout list;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float density = getResources().getDisplayMetrics().density;
        // 20 dp converted to pixels and truncated, e.g. density 2.625 gives 52 px; it pads all
        // four sides of the list and the space under the title.
        int padding = (int) (20 * density);

        ScrollView scrollView = new ScrollView(this);
        // Lets the scroll view pad itself clear of the system bars, so the title is not drawn
        // under them.
        scrollView.setFitsSystemWindows(true);
        scrollView.setBackgroundColor(Color.rgb(20, 20, 22));

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.menu_title);
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setPadding(0, 0, 0, padding);
        // The title is the first child, so the buttons follow it in the order of the entry calls.
        list.addView(title);

        // One line a screen: label, activity, and the extra that the activity reads (null for none).
        entry(R.string.native_menu_caliper, CaliperActivity.class, "instrument", "caliper");
        // Rows sharing an activity class differ only in the extra value, and the key must be the
        // one that activity reads, here instrument.
        entry(R.string.native_menu_micrometer, CaliperActivity.class, "instrument", "micrometer");
        entry(R.string.native_menu_thread_micrometer, CaliperActivity.class, "instrument", "thread_micrometer");
        entry(R.string.legacy_menu_external_dial_comparator, LegacyInstrumentActivity.class, "legacy_instrument", "external_dial_comparator");
        entry(R.string.legacy_menu_dial_indicator_stand, LegacyInstrumentActivity.class, "legacy_instrument", "dial_indicator_stand");
        entry(R.string.legacy_menu_bevel_protractor, LegacyInstrumentActivity.class, "legacy_instrument", "bevel_protractor");
        entry(R.string.menu_surface_roughness, HtmlSimulatorActivity.class, "html_simulator_asset_path", "simulators/surface_roughness/index.html");
        // A null extra name starts the activity with a plain intent, for screens that have no
        // variant.
        entry(R.string.menu_gauge_block_112, GaugeBlockActivity.class, null, null);
        entry(R.string.menu_gauge_block_103, GaugeBlock103Activity.class, null, null);
        entry(R.string.menu_gauge_block_87, GaugeBlock87Activity.class, null, null);
        entry(R.string.menu_gauge_block_81_inch, GaugeBlock81InchActivity.class, null, null);
        entry(R.string.menu_gauge_block_88_inch, GaugeBlock88InchActivity.class, null, null);
        entry(R.string.menu_units_conversions, UnitsConversionsActivity.class, null, null);
        entry(R.string.menu_venturi, VenturiActivity.class, null, null);
        // Twelve simulators share one activity under the native_simulator key; only the value
        // picks which one opens.
        entry(R.string.sim_three_wire, NativeSimulatorActivity.class, "native_simulator", "three_wire_method");
        entry(R.string.sim_sine_bar, NativeSimulatorActivity.class, "native_simulator", "sine_bar");
        entry(R.string.sim_spirit_level, NativeSimulatorActivity.class, "native_simulator", "spirit_level");
        entry(R.string.sim_two_axis_level, NativeSimulatorActivity.class, "native_simulator", "two_axis_bubble_level");
        entry(R.string.sim_magnetometer, NativeSimulatorActivity.class, "native_simulator", "magnetometer");
        entry(R.string.sim_vibrometer, NativeSimulatorActivity.class, "native_simulator", "vibrometer");
        entry(R.string.sim_tachometer, NativeSimulatorActivity.class, "native_simulator", "centrifugal_tachometer");
        entry(R.string.sim_bourdon, NativeSimulatorActivity.class, "native_simulator", "bourdon_pressure_gauge");
        entry(R.string.sim_comparator, NativeSimulatorActivity.class, "native_simulator", "ortotest_comparator");
        entry(R.string.sim_guideway, NativeSimulatorActivity.class, "native_simulator", "guideway_straightness");
        entry(R.string.sim_runout, NativeSimulatorActivity.class, "native_simulator", "chuck_spindle_runout");
        entry(R.string.sim_shaft_wear, NativeSimulatorActivity.class, "native_simulator", "shaft_wear_inspection");
        entry(R.string.menu_digital_comparator, DigitalComparatorActivity.class, null, null);
        entry(R.string.digital_caliper_title, DigitalCaliperActivity.class, null, null);
        entry(R.string.digital_micrometer_title, DigitalMicrometerActivity.class, null, null);

        // Added after all rows, as the scroll view's single child.
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * label is a string resource id; the click lambda captures screen and the extra pair, so each
     * button keeps its own target.
     */
    private void entry(int label, final Class<?> screen, final String extraName, final String extraValue) {
        Button button = new Button(this);
        button.setText(label);
        // Keeps the label's own case instead of the button's default capitals.
        button.setAllCaps(false);
        button.setOnClickListener(view -> {
            Intent intent = new Intent(this, screen);
            // The value is attached only when a name is given; a null name sends no extra even if
            // a value is passed.
            if (extraName != null) intent.putExtra(extraName, extraValue);
            startActivity(intent);
        });
        list.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
