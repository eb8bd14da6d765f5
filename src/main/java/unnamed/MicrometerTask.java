/*
 * Runs the digital micrometer screen's argument-free callbacks by selector: 0 advances the demo, 1
 * and 2 save settings, 3 returns the screen's preference file, and any other value returns null.
 * The demo step passes itself back to animateTo, so one instance drives both legs of a run. Its
 * token ties it to the run that created it.
 */
package unnamed;

import android.content.Context;

import com.bratelix.tavifom.DigitalMicrometerActivity;
import com.bratelix.tavifom.DigitalMicrometerView;

/** The digital micrometer screen's callbacks without an argument. */
public final class MicrometerTask implements Callback {
    private final DigitalMicrometerActivity activity;
    private final int selector;
    /** Demo run that a demo step belongs to (selector 0). */
    private final int token;

    public MicrometerTask(DigitalMicrometerActivity activity, int selector) {
        this(activity, selector, 0);
    }

    public MicrometerTask(DigitalMicrometerActivity activity, int selector, int token) {
        this.activity = activity;
        this.selector = selector;
        this.token = token;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                demoStep();
                return null;
            case 1: // interaction finished
            case 2: // zero pressed
                activity.saveSettings();
                return null;
            case 3:
                // The screen's own preference file
                return activity.getSharedPreferences("digital_micrometer", Context.MODE_PRIVATE);
            default:
                return null;
        }
    }

    /**
     * Demo, after the spindle has opened: seat the piece and close the spindle on it; after it has
     * closed: the piece is measured and the demo ends. A New piece (or a later demo) makes the token
     * stale, which stops the demo.
     */
    private void demoStep() {
        DigitalMicrometerView view = activity.instrumentView;
        // Returns at once when the view no longer accepts this token, so a step from an earlier
        // run changes nothing.
        if (!view.isCurrentPointer(token)) return;
        PieceStateCallback pieceState = view.getOnPieceStateChanged();
        if (!view.engaged) {
            // Seated between anvil and spindle: x 191, centre near y 74
            view.pieceX = 191f;
            // Centres the piece on y 74 and keeps its top within 18..125; a height of 40 gives 54.
            view.pieceY = MathClamp.clamp(74f - view.pieceHeight / 2f, 18f, 125f);
            view.engaged = true;
            if (pieceState != null) pieceState.invoke(true, false, view.reading);
            view.invalidate();
            // Closes the spindle to the reading over 900 ms. When it arrives, this same task runs
            // again, now with engaged set.
            view.animateTo(view.reading, 900L, this);
        } else if (view.engine.value <= view.reading + 0.002f) {
            view.pieceContact = true;
            view.locked = false;
            if (pieceState != null) pieceState.invoke(true, true, view.reading);
            view.notifyReading();
            view.invalidate();
        }
    }
}
