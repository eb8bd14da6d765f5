/*
 * Listens for the end of the external comparator's demo animation. It shares a Token with the
 * run's other listeners and marks it on cancel. On a normal end it writes the final rectangles and
 * angles into the LegacyInstrumentView and its ExternalScale. It then clears the override and
 * animator references, notifies reading listeners and finally runs the optional callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.bratelix.tavifom.LegacyInstrumentView;

// End of the external comparator's demo: the piece stays seated and the live reading returns.
public final class SweepEndListener extends AnimatorListenerAdapter {
    /**
     * Shared with the same run's other listeners: 0 means still live, and onAnimationCancel writes
     * 1 so the end handler skips the final state.
     */
    private final Token token;

    private final boolean relative;

    private final LegacyInstrumentView view;

    private final RectF gaugeHome;

    private final RectF pieceSeated;

    private final float needleTarget;

    private final float minTarget;

    private final float maxTarget;

    private final Callback callback;

    public SweepEndListener(Token token, boolean relative, LegacyInstrumentView view, RectF gaugeHome, RectF pieceSeated, float needleTarget,
            float minTarget, float maxTarget, Callback callback) {
        this.token = token;
        this.relative = relative;
        this.view = view;
        this.gaugeHome = gaugeHome;
        this.pieceSeated = pieceSeated;
        this.needleTarget = needleTarget;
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
        ExternalScale external = view.external;
        // The gauge goes back home, and the piece rectangle (relativePieceRect in relative mode,
        // otherwise primaryRect) takes the seated position.
        view.externalGaugeRect.set(gaugeHome);
        (relative ? view.relativePieceRect : view.primaryRect).set(pieceSeated);
        external.seated = true;
        external.gaugeSeated = false;
        // update runs after both seated flags are set, so it works from the final state.
        external.update();
        if (relative) {
            // Only the relative setup moves the needle to its target angle.
            view.needleAngle = needleTarget;
        }
        view.externalMinAngle = minTarget;
        view.externalMaxAngle = maxTarget;
        // With readingOverride cleared, the reading comes from the live state again; dropping
        // revealAnimator releases the finished animation.
        view.readingOverride = null;
        view.revealAnimator = null;
        view.notifyReadingChanged();
        if (callback != null) {
            callback.invoke();
        }
    }
}
