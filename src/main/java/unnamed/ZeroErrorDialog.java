/*
 * Builds and shows an alert dialog around views and click handlers that the caller supplies: the
 * zero error text sits between a minus and a plus button, with the offset text below them. It
 * keeps no state of its own, so the handlers must update both text views themselves.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.tavifom.R;

/** The zero error dialog of the digital screens: its - and + change the zero error by one division (0.001 mm). */
final class ZeroErrorDialog {

    private ZeroErrorDialog() {
    }

    /**
     * Both text views are added to new parents here, so they must have no parent when show is
     * called, or addView throws IllegalStateException.
     */
    static void show(Activity activity, TextView zeroErrorText, TextView offsetText,
            View.OnClickListener minusAction, View.OnClickListener plusAction, int padding) {
        zeroErrorText.setTextSize(20f);
        zeroErrorText.setGravity(Gravity.CENTER);
        offsetText.setGravity(Gravity.CENTER);
        Button minus = new Button(activity);
        minus.setText("\u2212");
        minus.setOnClickListener(minusAction);
        Button plus = new Button(activity);
        plus.setText("+");
        plus.setOnClickListener(plusAction);

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(minus);
        // Zero width with weight 1 gives the text all the space left between the two buttons.
        row.addView(zeroErrorText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(plus);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(row);
        content.addView(offsetText);

        // OK has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.digital_zero_error)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
