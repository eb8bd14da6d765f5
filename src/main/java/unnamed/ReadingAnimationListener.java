/*
 * Animates the external comparator's demo on t = 0..1. Each frame recomputes every moving part
 * from t alone, sets the arm to the combined size of the bars on the seat, and then reports that
 * the reading changed. The relative mode runs a timed sequence of phases, while the direct mode
 * moves only the markers and the piece. Both modes seat the piece on the late easing curve.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import com.bratelix.tavifom.LegacyInstrumentView;

/**
 * The external comparator's demo. Relative: the gauge bar slides onto the seat, the dial ring is
 * turned to zero on it, the tolerance markers close in, the gauge goes home and the piece takes
 * its place. Direct: the markers move and the piece slides onto the seat. The arm opens to the
 * seated bar's size.
 */
public final class ReadingAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final boolean relative;

    private final LegacyInstrumentView view;

    private final RectF gaugeHome;

    private final RectF gaugeSeated;

    private final float needleStart;

    private final float needleTarget;

    private final float minStart;

    private final float minTarget;

    private final float maxStart;

    private final float maxTarget;

    private final RectF pieceHome;

    private final RectF pieceSeated;

    public ReadingAnimationListener(boolean relative, LegacyInstrumentView view, RectF gaugeHome, RectF gaugeSeated, float needleStart, float needleTarget,
            float minStart, float minTarget, float maxStart, float maxTarget, RectF pieceHome, RectF pieceSeated) {
        this.relative = relative;
        this.view = view;
        this.gaugeHome = gaugeHome;
        this.gaugeSeated = gaugeSeated;
        this.needleStart = needleStart;
        this.needleTarget = needleTarget;
        this.minStart = minStart;
        this.minTarget = minTarget;
        this.maxStart = maxStart;
        this.maxTarget = maxTarget;
        this.pieceHome = pieceHome;
        this.pieceSeated = pieceSeated;
    }

    // Progress of a phase running from start to end of the whole run, eased.
    private static float phase(float t, float start, float end) {
        return LegacyInstrumentView.smoothStep((t - start) / (end - start));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        ExternalScale external = view.external;
        // Relative runs move relativePieceRect; direct runs move primaryRect.
        RectF piece = relative ? view.relativePieceRect : view.primaryRect;
        float pieceIn = LegacyInstrumentView.lateSmoothStep(t);
        if (relative) {
            float gaugeIn = phase(t, 0.0f, 0.2f);
            float gaugeOut = phase(t, 0.55f, 0.7f);
            // gaugeIn − gaugeOut climbs to 1 by t = 0.2 and falls back to 0 from 0.55 to 0.7, so
            // the gauge goes out and comes home along one path.
            LegacyInstrumentView.lerpRect(view.externalGaugeRect, gaugeHome, gaugeSeated, gaugeIn - gaugeOut);
            // The needle turns over 0.2..0.4, after the gauge is seated.
            view.needleAngle = LegacyInstrumentView.lerpAngle(needleStart, needleTarget, phase(t, 0.2f, 0.4f));
            float markers = phase(t, 0.4f, 0.55f);
            view.externalMinAngle = LegacyInstrumentView.lerpAngle(minStart, minTarget, markers);
            view.externalMaxAngle = LegacyInstrumentView.lerpAngle(maxStart, maxTarget, markers);
            // The arm opens to the sum of both bars' seated shares: with the gauge half gone and
            // the piece 30% in, it is 0.5·gaugeSize + 0.3·pieceSize.
            external.setArmPosition(external.gaugeSize * (gaugeIn - gaugeOut) + external.pieceSize * pieceIn);
        } else {
            // Without a gauge, the markers close over the first 0.4 of the run.
            float markers = phase(t, 0.0f, 0.4f);
            view.externalMinAngle = LegacyInstrumentView.lerpAngle(minStart, minTarget, markers);
            view.externalMaxAngle = LegacyInstrumentView.lerpAngle(maxStart, maxTarget, markers);
            external.setArmPosition(external.pieceSize * pieceIn);
        }
        LegacyInstrumentView.lerpRect(piece, pieceHome, pieceSeated, pieceIn);
        // Sent on every frame, after the arm and the rects are set.
        view.notifyReadingChanged();
    }
}
