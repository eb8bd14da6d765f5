/*
 * Dispatches the click of every caliper button through one listener class, chosen by owner type
 * and selector. For CaliperActivity each selector changes NativeInstrumentView state and then
 * refreshes the labels. For DigitalCaliperActivity it drives DigitalCaliperView, the demo, the
 * zero-error dialog and the reading check. The demo is chained through CaliperHandler with a run
 * token, and the zero-error dialog builds two more instances of this class that share its readout
 * views. Owners of any other type are ignored.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.NativeInstrumentView;
import com.bratelix.tavifom.R;

import java.util.Locale;

/**
 * Button clicks of the caliper screens; the owner's type and the selector say which button.
 */
public final class CaliperClickListener implements View.OnClickListener {
    public final Object owner;
    public final int selector;
    /** The zero error dialog's readouts (digital selectors 6 and 7). */
    private final TextView zeroErrorText;
    /**
     * Both are null with the two-argument constructor; only selectors 6 and 7 read them.
     */
    private final TextView offsetText;

    public CaliperClickListener(Object owner, int selector) {
        this(owner, selector, null, null);
    }

    public CaliperClickListener(Object owner, int selector, TextView zeroErrorText, TextView offsetText) {
        this.owner = owner;
        this.selector = selector;
        this.zeroErrorText = zeroErrorText;
        this.offsetText = offsetText;
    }

    @Override
    public void onClick(View view) {
        if (owner instanceof CaliperActivity) {
            CaliperActivity activity = (CaliperActivity) owner;
            NativeInstrumentView instrument = activity.instrumentView;
            switch (selector) {
                case 0:
                    // New piece
                    instrument.resetInstrumentState();
                    activity.refreshLabels();
                    return;
                case 1:
                    // Precision: 0.1, 0.05, 0.02, then 0.1 again
                    instrument.setCaliperPrecision((instrument.getCaliperEngine().precision + 1) % 3);
                    activity.refreshLabels();
                    return;
                case 2:
                    // Hints / Help
                    activity.showGuides = !activity.showGuides;
                    instrument.setShowGuides(activity.showGuides);
                    instrument.setShowGuideText(activity.showGuides);
                    activity.refreshLabels();
                    return;
                case 3:
                    // Demo; its end opens the checker
                    instrument.startDemo(new InteractionFinishedListener(activity, 2), new ReadingChangedListener(activity, 0));
                    activity.refreshLabels();
                    return;
                case 4:
                    // Magnifier
                    instrument.setMagnifierEnabled(!instrument.getMagnifierEnabled());
                    return;
                case 5:
                    // Close the checker and bring the guides back, as checkAnswer does
                    activity.hideChecker(false);
                    instrument.guidesVisible = false;
                    instrument.setShowGuides(activity.showGuides);
                    instrument.setShowGuideText(activity.showGuides);
                    activity.refreshLabels();
                    return;
                case 6:
                    // Check
                    activity.checkAnswer();
                    return;
                default:
                    return;
            }
        }
        if (owner instanceof DigitalCaliperActivity) {
            onDigitalClick((DigitalCaliperActivity) owner);
        }
    }

    // ===== Digital caliper (DigitalCaliperActivity) =====

    private void onDigitalClick(DigitalCaliperActivity activity) {
        DigitalCaliperView view = activity.instrumentView;
        switch (selector) {
            case 0: // New piece; stops a running demo
                view.zeroing = false;
                activity.resetChecker();
                view.reset();
                // pieceIndex advances by one on each New piece.
                activity.pieceIndex++;
                break;
            case 1: // Demo
                startDemo(activity);
                break;
            case 2: // Zero error
                showZeroErrorDialog(activity);
                break;
            case 3: // Magnifier
                view.setMagnifierEnabled(!view.getMagnifierEnabled());
                break;
            case 4: // Close checker
                activity.resetChecker();
                break;
            case 5: // Check
                checkReading(activity);
                break;
            case 6: // Zero error dialog: minus one division
            case 7: // Zero error dialog: plus one division
                // One division per press, e.g. 2 becomes 1 on minus; the readouts shared with the
                // dialog are refreshed right after.
                view.setZeroErrorDivisions(view.getEngine().zeroErrorDivisions + (selector == 6 ? -1 : 1));
                DigitalCaliperActivity.updateReadouts(activity, zeroErrorText, offsetText);
                break;
        }
    }

    /**
     * Opens the jaws, seats the piece and closes the jaws on it (CaliperHandler selector 1). Touches
     * are ignored meanwhile; a New piece stops it.
     */
    private static void startDemo(DigitalCaliperActivity activity) {
        DigitalCaliperView view = activity.instrumentView;
        activity.resetChecker();
        view.setMagnifierEnabled(false);
        // Set before the jaws move; the final demo step or a New piece clears it again.
        view.zeroing = true;
        // A new token leaves the steps of an earlier run stale
        int token = ++view.zeroCount;
        view.pieceSelected = false;
        view.pieceContact = false;
        PieceStateCallback pieceState = view.getOnPieceStateChanged();
        // Listeners hear that no piece is seated or touching before the jaws open.
        if (pieceState != null) pieceState.invoke(false, false, view.reading);
        // Opens to 450 canvas units over 500 ms; the end callback runs even after a cancel, which
        // is why CaliperHandler checks the token.
        view.animateTo(450f, 500L, new CaliperHandler(activity, 1, token));
    }

    /** A dialog whose - and + change the zero error by one division (0.001 mm). */
    private static void showZeroErrorDialog(DigitalCaliperActivity activity) {
        TextView zeroErrorText = new TextView(activity);
        TextView offsetText = new TextView(activity);
        // The readouts are filled before the dialog shows, so it opens with the current values.
        DigitalCaliperActivity.updateReadouts(activity, zeroErrorText, offsetText);
        ZeroErrorDialog.show(activity, zeroErrorText, offsetText,
                new CaliperClickListener(activity, 6, zeroErrorText, offsetText),
                new CaliperClickListener(activity, 7, zeroErrorText, offsetText), activity.toPx(16));
    }

    /**
     * Grades the entry against the piece's true size, so a set zero error has to be corrected by
     * the reader. Within half a digit plus 0.001 mm counts as correct.
     */
    private static void checkReading(DigitalCaliperActivity activity) {
        Float input;
        try {
            // An unparseable entry becomes null and gets the orange prompt, without counting as a
            // check.
            input = Float.valueOf(activity.enteredText);
        } catch (NumberFormatException e) {
            input = null;
        }
        if (input == null) {
            activity.feedbackText.setTextColor(Color.rgb(255, 152, 0));
            activity.feedbackText.setText(R.string.native_enter_reading);
            return;
        }
        float actual = activity.instrumentView.reading;
        // Locale.US keeps a decimal point in the shown size whatever the device locale.
        String size = String.format(Locale.US, "%.3f mm", actual);
        // The tolerance is 0.0015 mm, e.g. for 12.345 an entry of 12.346 passes and 12.347 fails.
        if (Math.abs(input - actual) < 0.0015f) {
            activity.feedbackText.setTextColor(Color.rgb(20, 130, 45));
            activity.feedbackText.setText(activity.getString(R.string.native_correct_value_format, size));
        } else {
            activity.feedbackText.setTextColor(Color.RED);
            activity.feedbackText.setText(activity.getString(R.string.native_wrong_value_format, size));
        }
        // Counts only graded attempts.
        activity.checkCount++;
    }

    // ===== end of digital caliper =====
}
