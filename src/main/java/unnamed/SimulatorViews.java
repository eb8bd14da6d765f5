/*
 * Helpers that build the simulator screens from plain Android views. column attaches a scrolling
 * vertical column with a title to the recorder's root, and each other builder appends one view to
 * that column in call order and returns it. Views carry the given string as their tag. Fields and
 * sliders forward every change to the caller's runnable or consumer, and number turns a field's
 * text into a double or NaN.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;
import java.util.function.IntConsumer;

/**
 * Plain Android views the native simulators are built from: a scrolling column with a title,
 * labelled number fields, result texts, sliders, buttons and one drawing.
 */
public final class SimulatorViews {

    /** Source of the random guideways, spindles, shafts and pieces; tests may replace it. */
    public static Random random = new Random();

    private SimulatorViews() {
    }

    public static int dp(Context context, int value) {
        // Converts dp to whole pixels: 16 dp at density 2.75 is 44 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Adds a scrolling column with the title to the recorder's root and returns the column. */
    public static LinearLayout column(ComposeRecorder composer, int titleRes) {
        Context context = composer.getContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        column.setPadding(pad, pad, pad, pad);
        // The column fills the scroll view's width and grows with its content so it can scroll;
        // the scroll view fills the root.
        scroll.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        composer.getRoot().addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The title is the column's first child, so every later view comes after it.
        TextView title = text(column, null);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText(titleRes);
        return column;
    }

    public static TextView text(LinearLayout column, String tag) {
        TextView view = new TextView(column.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTag(tag);
        // 4 dp above and below separates stacked texts; labels are given a null tag.
        view.setPadding(0, dp(column.getContext(), 4), 0, dp(column.getContext(), 4));
        column.addView(view);
        return view;
    }

    /** A label and a decimal field; onChange runs after every edit. */
    public static EditText field(LinearLayout column, int labelRes, String initial, String tag, final Runnable onChange) {
        text(column, null).setText(labelRes);
        EditText field = new EditText(column.getContext());
        // Brings up a number keyboard that also allows a decimal point.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setTag(tag);
        // The initial text is set before the watcher is added, so it does not call onChange;
        // callers run their update once themselves.
        field.setText(initial);
        column.addView(field);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including an empty or half-typed field, so onChange must
                // cope with NaN from number.
                onChange.run();
            }
        });
        return field;
    }

    /** The field's number, or NaN when it holds none. */
    public static double number(EditText field) {
        try {
            // trim drops surrounding spaces; empty or non-numeric text throws, and that becomes
            // NaN.
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static SeekBar slider(LinearLayout column, int max, String tag, final IntConsumer onChange) {
        SeekBar slider = new SeekBar(column.getContext());
        // Progress runs from 0 to max inclusive; the runout screen passes 360 for whole degrees.
        slider.setMax(max);
        slider.setTag(tag);
        column.addView(slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code reach onChange just as drags
                // do.
                onChange.accept(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return slider;
    }

    public static Button button(LinearLayout column, int labelRes, String tag, View.OnClickListener listener) {
        Button button = new Button(column.getContext());
        button.setText(labelRes);
        // The label is shown as written, not in the platform's default capitals for buttons.
        button.setAllCaps(false);
        button.setTag(tag);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }

    public static SimulatorDrawing drawing(LinearLayout column, int mode) {
        SimulatorDrawing drawing = new SimulatorDrawing(column.getContext(), mode);
        // The drawing takes the full width and a fixed 200 dp height.
        column.addView(drawing, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(column.getContext(), 200)));
        return drawing;
    }
}
