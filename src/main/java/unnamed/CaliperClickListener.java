package unnamed;

import android.view.View;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Button clicks of the caliper screens; the owner's type and the selector say which button.
 */
public final class CaliperClickListener implements View.OnClickListener {
    public final Object owner;
    public final int selector;

    public CaliperClickListener(Object owner, int selector) {
        this.owner = owner;
        this.selector = selector;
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
    }
}
