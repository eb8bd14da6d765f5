/*
 * Dispatches clicks on the legacy instrument screen by a selector fixed at construction. Each
 * click reads the activity's current instrument view and acts on it by the instrument's type.
 * Every known selector except 0 ends by refreshing the activity's UI.
 */
package unnamed;

import android.view.View;

import com.bratelix.tavifom.LegacyInstrumentActivity;
import com.bratelix.tavifom.LegacyInstrumentView;

// Button clicks, one body per selector.
public final class ClickHandler implements View.OnClickListener {
    private final Object owner;

    private final int selector;

    public ClickHandler(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        // The owner must be a LegacyInstrumentActivity; any other object fails this cast on every
        // click.
        LegacyInstrumentActivity activity = (LegacyInstrumentActivity) owner;
        LegacyInstrumentView instrument = activity.instrumentView;
        switch (selector) {
            case 0:
                // New piece, or a random angle for the bevel.
                instrument.resetInstrument();
                return;
            case 1:
                // Only the external dial comparator switches mode and only the dial indicator
                // stand cycles sensitivity; any other type just gets the UI refresh.
                if (instrument.getType() == LegacyInstrumentType.EXTERNAL_DIAL_COMPARATOR) {
                    // Direct <-> relative: both bars go home and the new mode's bars are laid out.
                    ExternalScale external = instrument.getExternal();
                    external.mode = external.mode == MeasurementMode.DIRECT ? MeasurementMode.RELATIVE : MeasurementMode.DIRECT;
                    // Both seat flags are cleared so that no bar counts as seated in the mode just
                    // chosen.
                    external.seated = false;
                    external.gaugeSeated = false;
                    instrument.cancelRunningAnimations();
                    instrument.resetState();
                    instrument.notifyReadingChanged();
                } else if (instrument.getType() == LegacyInstrumentType.DIAL_INDICATOR_STAND) {
                    instrument.getIndicator().cycleSensitivity();
                }
                activity.refreshUi();
                return;
            case 2:
                instrument.setShowHelp(!instrument.getShowHelp());
                activity.refreshUi();
                return;
            case 3:
                if (instrument.getType() == LegacyInstrumentType.EXTERNAL_DIAL_COMPARATOR) {
                    // Both animations get a selector-0 handler on the same activity; for any other
                    // type nothing starts, but the UI is still refreshed.
                    instrument.startRevealAnimation(new ReadingChangedHandler(activity, 0));
                } else if (instrument.getType() == LegacyInstrumentType.DIAL_INDICATOR_STAND) {
                    instrument.startSweepAnimation(new ReadingChangedHandler(activity, 0));
                }
                activity.refreshUi();
                return;
            // Unknown selectors do nothing, not even a refresh.
            default:
        }
    }
}
