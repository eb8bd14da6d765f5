/*
 * Handles every button of the digital micrometer screen with one listener type, and a selector
 * fixed at construction picks the action. Selector 0 opens the zero error dialog, 1 toggles the
 * magnifier, 2 starts a new piece, 3 runs the demo, and 4 and 5 step the zero error down or up.
 * The dialog builds its own two listeners for 4 and 5 and gives them the same two TextViews it
 * shows, so every step rewrites those readouts. The demo puts a fresh token on the view and hands
 * the rest of the run to MicrometerTask.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.bratelix.tavifom.DigitalMicrometerActivity;
import com.bratelix.tavifom.DigitalMicrometerView;
import com.bratelix.tavifom.R;

/** The digital micrometer screen's buttons. */
public final class MicrometerClickListener implements View.OnClickListener {
    private final DigitalMicrometerActivity activity;
    /**
     * Chooses the action in onClick; a value outside 0..5 makes a click do nothing.
     */
    private final int selector;
    /** The zero error dialog's readouts (selectors 4 and 5). */
    private final TextView zeroErrorText;
    private final TextView offsetText;

    public MicrometerClickListener(DigitalMicrometerActivity activity, int selector) {
        // Selectors 0 to 3 use no readouts, so both TextViews stay null.
        this(activity, selector, null, null);
    }

    public MicrometerClickListener(DigitalMicrometerActivity activity, int selector, TextView zeroErrorText,
            TextView offsetText) {
        this.activity = activity;
        this.selector = selector;
        this.zeroErrorText = zeroErrorText;
        this.offsetText = offsetText;
    }

    @Override
    public void onClick(View v) {
        DigitalMicrometerView view = activity.instrumentView;
        switch (selector) {
            case 0: // Zero error
                showZeroErrorDialog();
                break;
            case 1: // Magnifier
                view.setMagnifierEnabled(!view.getMagnifierEnabled());
                break;
            case 2: // New piece; stops a running demo
                // Clearing locked lets touches move the spindle again after a demo has set it.
                view.locked = false;
                view.reset();
                break;
            case 3: // Demo
                startDemo();
                break;
            case 4: // Zero error dialog: minus one division
            case 5: // Zero error dialog: plus one division
                // Steps from the engine's current zero error, so repeated taps add up: at 2, a tap
                // on minus sends 1. The readouts are then refreshed from the new state.
                view.setZeroErrorDivisions(view.getEngine().zeroErrorDivisions + (selector == 4 ? -1 : 1));
                DigitalMicrometerActivity.updateReadouts(activity, zeroErrorText, offsetText);
                break;
        }
    }

    /**
     * Opens the spindle, seats the piece and closes the spindle on it (MicrometerTask selector 0).
     * Touches are ignored meanwhile; a New piece stops it.
     */
    private void startDemo() {
        DigitalMicrometerView view = activity.instrumentView;
        view.setMagnifierEnabled(false);
        view.locked = true;
        // A new token leaves the steps of an earlier run stale
        int token = ++view.resetCount;
        view.engaged = false;
        view.pieceContact = false;
        PieceStateCallback pieceState = view.getOnPieceStateChanged();
        if (pieceState != null) pieceState.invoke(false, false, view.reading);
        // Opens the spindle 2 mm past the current reading over 500 ms, capped at the 25 mm end of
        // travel, so 24.5 opens to 25. When it arrives, MicrometerTask runs the next demo step
        // with this token.
        view.animateTo(Math.min(view.reading + 2f, 25f), 500L, new MicrometerTask(activity, 0, token));
    }

    /** A dialog whose - and + change the zero error by one division (0.001 mm). */
    private void showZeroErrorDialog() {
        TextView zeroErrorText = new TextView(activity);
        TextView offsetText = new TextView(activity);
        // Filled before show, so the dialog opens with the current values.
        DigitalMicrometerActivity.updateReadouts(activity, zeroErrorText, offsetText);
        ZeroErrorDialog.show(activity, zeroErrorText, offsetText,
                new MicrometerClickListener(activity, 4, zeroErrorText, offsetText),
                new MicrometerClickListener(activity, 5, zeroErrorText, offsetText), activity.dpToPx(16));
    }
}
