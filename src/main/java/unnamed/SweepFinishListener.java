/*
 * Listens for the end of the dial indicator stand's demo animation. It shares a Token with the
 * other listeners of the run and sets it to 1 on cancel. The final state is written only when the
 * token is still 0. That state covers the gauge and piece rectangles, the seated flags, the bezel,
 * the reference, the tolerance angles and the travel. Then the transient needle and pulse values
 * are cleared, listeners are notified and the optional callback runs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.bratelix.tavifom.LegacyInstrumentView;

// End of the dial indicator stand's demo: the piece stays on the table, zeroed on the gauge block.
public final class SweepFinishListener extends AnimatorListenerAdapter {
    /**
     * Non-zero once any listener of this run saw a cancel; Android still calls onAnimationEnd
     * after a cancel, so the check below is what stops a cancelled run from snapping to its end
     * state.
     */
    private final Token token;

    private final LegacyInstrumentView view;

    private final RectF gaugeHome;

    private final RectF pieceOnTable;

    private final float bezelTarget;

    private final float gaugeLift;

    private final float minTarget;

    private final float maxTarget;

    private final Callback callback;

    public SweepFinishListener(Token token, LegacyInstrumentView view, RectF gaugeHome, RectF pieceOnTable, float bezelTarget, float gaugeLift,
            float minTarget, float maxTarget, Callback callback) {
        this.token = token;
        this.view = view;
        this.gaugeHome = gaugeHome;
        this.pieceOnTable = pieceOnTable;
        this.bezelTarget = bezelTarget;
        this.gaugeLift = gaugeLift;
        this.minTarget = minTarget;
        this.maxTarget = maxTarget;
        this.callback = callback;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        token.value = 1;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (token.value != 0) {
            return;
        }
        IndicatorState indicator = view.indicator;
        view.indicatorGaugeRect.set(gaugeHome);
        view.indicatorPieceRect.set(pieceOnTable);
        indicator.seated = true;
        indicator.gaugeSeated = false;
        indicator.bezelAngle = bezelTarget;
        // The gauge block's lift becomes the indicator's reference reading.
        indicator.setReference(gaugeLift);
        indicator.toleranceMinAngle = minTarget;
        indicator.toleranceMaxAngle = maxTarget;
        // The travel is the view's tolerance delta clamped to 0..10: a delta of 12.5 gives 10, and
        // -1 gives 0.
        indicator.setTravel(MathClamp.clamp(view.getToleranceDelta(), 0.0f, 10.0f));
        // Clearing needleOverride lets the needle follow the indicator again, and pulseAlpha 0
        // stops the ring pulse that the update listener drew.
        view.needleOverride = null;
        view.pulseAlpha = 0.0f;
        view.sweepAnimator = null;
        view.notifyReadingChanged();
        if (callback != null) {
            callback.invoke();
        }
    }
}
