/*
 * Runs the digital caliper screen's argument-free callbacks, chosen by selector: loading the
 * preference file, the demo steps, opening the reading checker and saving preferences. The demo
 * handler is the end callback of two successive jaw animations with the same token. So demoStep
 * runs twice and uses pieceSelected to tell the first step from the second.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.R;

/** The digital caliper screen's callbacks without an argument. */
public final class CaliperHandler implements Callback {
    private final DigitalCaliperActivity activity;
    private final int selector;
    /** Demo run that a demo step belongs to (selector 1). */
    private final int token;

    public CaliperHandler(DigitalCaliperActivity activity, int selector) {
        // Token 0 for selectors that do not belong to a demo run.
        this(activity, selector, 0);
    }

    public CaliperHandler(DigitalCaliperActivity activity, int selector, int token) {
        this.activity = activity;
        this.selector = selector;
        this.token = token;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                // The screen's own preference file
                return activity.getSharedPreferences("digital_caliper", Context.MODE_PRIVATE);
            case 1:
                demoStep();
                return null;
            case 2:
                showChecker();
                return null;
            case 3:
                activity.savePreferences();
                return null;
            default:
                return null;
        }
    }

    /**
     * Demo, after the jaws have opened: seat the piece and close the jaws on it; after they have
     * closed: the piece is measured and the demo ends. A New piece (or a later demo) makes the token
     * stale, which stops the demo.
     */
    private void demoStep() {
        DigitalCaliperView view = activity.instrumentView;
        // A stale token means a New piece or a later demo has begun, so this step does nothing.
        if (!view.isZeroAttempt(token)) return;
        PieceStateCallback pieceState = view.getOnPieceStateChanged();
        if (!view.pieceSelected) {
            // The stage: x 68.228, top at 344 unless a tall piece would stick out below the canvas
            view.pieceX = 68.228f;
            // E.g. a piece 250 units tall is raised to 317, so its bottom stays at 567.
            view.pieceY = Math.min(344f, 567f - view.pieceHeight);
            view.pieceSelected = true;
            if (pieceState != null) pieceState.invoke(true, false, view.reading);
            view.invalidate();
            // Passing this again makes the end of the closing animation run the second step.
            view.animateTo(view.pieceWidth, 900L, this);
        } else if (view.engine.position <= view.pieceWidth + 0.75f) {
            view.pieceContact = true;
            view.zeroing = false;
            if (pieceState != null) pieceState.invoke(true, true, view.reading);
            view.notifyReadingChanged();
            view.invalidate();
        }
    }

    /**
     * A measurement is finished with the jaws on the seated piece: the reading checker opens, the
     * controls are hidden and the instrument is locked. An open checker keeps its entry.
     */
    private void showChecker() {
        DigitalCaliperView view = activity.instrumentView;
        // Both flags must be set, so the checker never opens before the jaws have closed on a
        // seated piece.
        if (!(view.pieceSelected && view.pieceContact)) return;
        view.setInputLocked(true);
        view.setMagnifierEnabled(false);
        view.invalidate();
        // The lock applies even when the checker is already open, but its entry is left as typed.
        if (activity.checkerPanel.getVisibility() == View.VISIBLE) return;
        activity.enteredText = "";
        activity.checkerInput.setText("");
        activity.feedbackText.setText("");
        activity.checkerTitle.setText(R.string.native_check_measurement);
        activity.checkButton.setText(R.string.native_check);
        activity.controls.setVisibility(View.GONE);
        activity.checkerPanel.setVisibility(View.VISIBLE);
    }
}
