/*
 * Update listener that drives the stand demo from one animated value t. Each motion takes a window
 * of t eased by phase: gauge in 0–0.15, arm lowered 0.15–0.3, bezel 0.3–0.45, markers 0.45–0.58,
 * gauge out 0.58–0.72. The piece follows lateSmoothStep of the whole t. Every frame writes
 * rectangles, arm offset, pulse, needle and indicator angles into the LegacyInstrumentView and its
 * IndicatorState, then notifies reading listeners.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import com.bratelix.tavifom.LegacyInstrumentView;

/**
 * The dial indicator stand's demo: the gauge block goes onto the table, the arm is lowered with
 * the column wheel (its ring pulses) until the probe rests on the block, the bezel is turned to
 * zero, the tolerance markers close in, the gauge goes home and the piece takes its place.
 */
public final class TolerancePulseListener implements ValueAnimator.AnimatorUpdateListener {
    private final LegacyInstrumentView view;

    private final float raisedOffset;

    private final float restOffset;

    private final RectF gaugeHome;

    private final RectF pieceHome;

    private final RectF gaugeOnTable;

    private final float gaugeLift;

    private final float bezelStart;

    private final float bezelTarget;

    private final float minStart;

    private final float minTarget;

    private final float maxStart;

    private final float maxTarget;

    private final RectF pieceOnTable;

    private final float pieceLift;

    public TolerancePulseListener(LegacyInstrumentView view, float raisedOffset, float restOffset, RectF gaugeHome, RectF pieceHome, RectF gaugeOnTable,
            float gaugeLift, float bezelStart, float bezelTarget, float minStart, float minTarget, float maxStart, float maxTarget,
            RectF pieceOnTable, float pieceLift) {
        this.view = view;
        this.raisedOffset = raisedOffset;
        this.restOffset = restOffset;
        this.gaugeHome = gaugeHome;
        this.pieceHome = pieceHome;
        this.gaugeOnTable = gaugeOnTable;
        this.gaugeLift = gaugeLift;
        this.bezelStart = bezelStart;
        this.bezelTarget = bezelTarget;
        this.minStart = minStart;
        this.minTarget = minTarget;
        this.maxStart = maxStart;
        this.maxTarget = maxTarget;
        this.pieceOnTable = pieceOnTable;
        this.pieceLift = pieceLift;
    }

    // Progress of a phase running from start to end of the whole run, eased.
    private static float phase(float t, float start, float end) {
        // Maps t to a fraction of its window before easing: t = 0.225 in 0.15..0.3 gives 0.5. A t
        // outside the window gives a fraction below 0 or above 1 before smoothStep.
        return LegacyInstrumentView.smoothStep((t - start) / (end - start));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        IndicatorState indicator = view.indicator;
        float gaugeIn = phase(t, 0.0f, 0.15f);
        float lower = phase(t, 0.15f, 0.3f);
        float gaugeOut = phase(t, 0.58f, 0.72f);
        float pieceIn = LegacyInstrumentView.lateSmoothStep(t);
        // gaugeIn − gaugeOut carries the block onto the table while gaugeIn grows and back home
        // while gaugeOut grows, so one lerp covers both trips.
        LegacyInstrumentView.lerpRect(view.indicatorGaugeRect, gaugeHome, gaugeOnTable, gaugeIn - gaugeOut);
        LegacyInstrumentView.lerpRect(view.indicatorPieceRect, pieceHome, pieceOnTable, pieceIn);
        view.armOffset = Interpolation.lerp(restOffset, raisedOffset, lower, raisedOffset);
        // The ring pulse is a half sine over 0.15..0.3: 0 at both ends, 1 at t = 0.225, and 0
        // outside the window.
        view.pulseAlpha = 0.15f < t && t < 0.3f ? (float) Math.sin(Math.PI * (t - 0.15f) / 0.15f) : 0.0f;
        // The needle adds the gauge lift while the probe rests on the block (lower grown, gaugeOut
        // not yet) plus the piece lift as the piece arrives.
        view.needleOverride = gaugeLift * (lower - gaugeOut) + pieceLift * pieceIn;
        indicator.bezelAngle = LegacyInstrumentView.lerpAngle(bezelStart, bezelTarget, phase(t, 0.3f, 0.45f));
        // Both tolerance markers share one eased value, so they arrive together.
        float markers = phase(t, 0.45f, 0.58f);
        indicator.toleranceMinAngle = LegacyInstrumentView.lerpAngle(minStart, minTarget, markers);
        indicator.toleranceMaxAngle = LegacyInstrumentView.lerpAngle(maxStart, maxTarget, markers);
        view.notifyReadingChanged();
    }
}
