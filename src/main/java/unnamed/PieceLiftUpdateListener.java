/*
 * Drives one comparator demo run frame by frame. Each frame reads t and derives the arm height,
 * the block rects, the flags and the target reading for the phase that t falls in, then refreshes
 * the reading and redraws. The gauge's ZERO press is the one step that writes lasting state, the
 * engine's zeroOffset. The shared token's bits limit that press and the two haptic snaps to once
 * per run. The given rects are only read; the view's gaugeRect and pieceRect are written.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import com.bratelix.tavifom.DigitalComparatorView;

/**
 * The digital comparator's demo (returnStylus), played on t = 0..1: the arm comes down to its
 * rest height, the gauge block goes under the stylus, ZERO is pressed on it, the gauge goes back
 * to its stand and the piece goes under the stylus, so the display ends on piece minus gauge.
 * Every frame sets the whole state from t, so a skipped frame loses no step; the token's bits
 * mark the one-off steps (1: gauge snap, 2: ZERO, 4: piece snap).
 */
public final class PieceLiftUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final DigitalComparatorView view;
    private final int serial;
    private final float liftedScroll;
    private final float restScroll;
    private final RectF beginGauge;
    private final RectF beginPiece;
    private final RectF gaugeOnTable;
    private final float gaugeReading;
    /**
     * Holds the once-only bits, which persist across frames because the object outlives each call.
     */
    private final Token token;
    private final RectF pieceOnTable;
    private final float pieceReading;

    public PieceLiftUpdateListener(DigitalComparatorView view, int serial, float liftedScroll, float restScroll,
            RectF beginGauge, RectF beginPiece, RectF gaugeOnTable, float gaugeReading, Token token,
            RectF pieceOnTable, float pieceReading) {
        this.view = view;
        this.serial = serial;
        this.liftedScroll = liftedScroll;
        this.restScroll = restScroll;
        this.beginGauge = beginGauge;
        this.beginPiece = beginPiece;
        this.gaugeOnTable = gaugeOnTable;
        this.gaugeReading = gaugeReading;
        this.token = token;
        this.pieceOnTable = pieceOnTable;
        this.pieceReading = pieceReading;
    }

    /** Eased progress of the phase that runs from start to end. */
    private static float phase(float t, float start, float end) {
        // Maps t into 0..1 over the phase before easing; for the gauge's trip, 0.12..0.30, t =
        // 0.21 gives 0.5.
        return DigitalComparatorView.smoothStep((t - start) / (end - start));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A newer demo or a new piece has taken over.
        if (view.animationSerial != serial) {
            return;
        }
        float t = (Float) animation.getAnimatedValue();
        ReadingEngine engine = view.engine;

        // The column wheel turns the arm down to its rest height; the ring round it pulses meanwhile.
        view.dialScrollMm = Interpolation.lerp(restScroll, liftedScroll, phase(t, 0f, 0.12f), liftedScroll);
        // The pulse rises from 0 to 1 at t = 0.06 and falls back to 0 at t = 0.12.
        view.magnifierPulse = t < 0.12f ? (float) Math.sin(Math.PI * t / 0.12f) : 0f;

        // Tested with >= and outside the phase branches, so a frame that jumps past 0.44 still
        // presses ZERO.
        if (t >= 0.44f && (token.value & 2) == 0) {
            // ZERO on the gauge block: from here the gauge reads 0.00.
            token.value |= 2;
            // With a zero error of 2 divisions (0.02) and a gauge reading of 5.004, this stores
            // 0.02 + 5.00 = 5.02.
            engine.zeroOffset = ReadingEngine.round(engine.correction() + ReadingEngine.round(gaugeReading));
        }
        // Computed after the ZERO step, so the frame that presses ZERO already uses the new
        // offset. In the example above it is 5.02 − 0.02 = 5.00, which lies within 0..10.
        float restReading = MathClamp.clamp(engine.zeroOffset - engine.correction(), 0f, 10f);
        // The stylus travel in pixels while each block is under it, kept within −36..0.
        float gaugeTravel = MathClamp.clamp(view.plateOffsetPx(gaugeOnTable), -36f, 0f);
        float pieceTravel = MathClamp.clamp(view.plateOffsetPx(pieceOnTable), -36f, 0f);

        if (t < 0.30f) {
            // The gauge block goes from its stand to the table.
            DigitalComparatorView.lerpRect(view.gaugeRect, beginGauge, gaugeOnTable, phase(t, 0.12f, 0.30f));
            view.pieceRect.set(beginPiece);
            view.pieceLifted = false;
            view.gaugeIsActive = true;
            view.dialOffset = 0f;
            view.animTargetReading = null;
        } else if (t < 0.50f) {
            // The gauge is under the stylus and lifts it.
            if ((token.value & 1) == 0) {
                token.value |= 1;
                view.hapticHelper.onSnap();
            }
            float contact = phase(t, 0.30f, 0.38f);
            view.gaugeRect.set(gaugeOnTable);
            view.pieceRect.set(beginPiece);
            view.pieceLifted = true;
            view.gaugeIsActive = true;
            // The stylus lifts with the contact ease, which completes by t = 0.38.
            view.dialOffset = gaugeTravel * contact;
            view.animTargetReading = Interpolation.lerp(gaugeReading, restReading, contact, restReading);
        } else if (t < 0.64f) {
            // The gauge goes back to its stand and the stylus falls back.
            float away = phase(t, 0.50f, 0.64f);
            float release = phase(t, 0.50f, 0.55f);
            DigitalComparatorView.lerpRect(view.gaugeRect, gaugeOnTable, beginGauge, away);
            view.pieceRect.set(beginPiece);
            view.pieceLifted = false;
            view.gaugeIsActive = true;
            // The stylus drops back faster than the gauge leaves, finishing by t = 0.55.
            view.dialOffset = gaugeTravel * (1f - release);
            view.animTargetReading = Interpolation.lerp(restReading, gaugeReading, release, gaugeReading);
        } else if (t < 0.84f) {
            // The piece goes from its stand to the table.
            view.gaugeRect.set(beginGauge);
            DigitalComparatorView.lerpRect(view.pieceRect, beginPiece, pieceOnTable, phase(t, 0.64f, 0.84f));
            view.pieceLifted = false;
            // Clearing gaugeIsActive makes the piece the block whose size PieceLiftEndListener
            // reports.
            view.gaugeIsActive = false;
            view.dialOffset = 0f;
            view.animTargetReading = null;
        } else {
            // The piece is under the stylus: the display shows its deviation from the gauge.
            if ((token.value & 4) == 0) {
                // Same once-only rule as the gauge snap, on bit 4.
                token.value |= 4;
                view.hapticHelper.onSnap();
            }
            float contact = phase(t, 0.84f, 0.92f);
            view.gaugeRect.set(beginGauge);
            view.pieceRect.set(pieceOnTable);
            view.pieceLifted = true;
            view.gaugeIsActive = false;
            // Lifts by the piece's travel, with the contact ease finishing at t = 0.92; from then
            // until t = 1 the state holds.
            view.dialOffset = pieceTravel * contact;
            view.animTargetReading = Interpolation.lerp(pieceReading, restReading, contact, restReading);
        }
        // Called on every frame after all fields are set, so the display and the drawing match
        // this t.
        view.updateReading();
        view.invalidate();
    }
}
