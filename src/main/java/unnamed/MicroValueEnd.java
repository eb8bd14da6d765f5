/*
 * Finishes one step of the demo's piece animation. When the animator ends while that step is still
 * pending on the view, it writes the final position and value into the view. It then restores the
 * user's guide settings, notifies listeners and asks the view to carry on with the same step.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * End of the demo's piece animation (1): the piece sits snapped in the jaws or anvils, the guides
 * come back as the user had them, and the example readings follow.
 */
public final class MicroValueEnd extends AnimatorListenerAdapter {
    public final NativeInstrumentView view;
    public final int step;
    public final float targetX;
    public final float targetY;
    public final float finalValue;
    public final StepDoneCallback done;
    public final int selector;

    public MicroValueEnd(NativeInstrumentView view, int step, float targetX, float targetY, float finalValue,
            StepDoneCallback done, int selector) {
        this.view = view;
        this.step = step;
        this.targetX = targetX;
        this.targetY = targetY;
        this.finalValue = finalValue;
        this.done = done;
        this.selector = selector;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The animator ends on cancel too, so the pending-step check makes an animation superseded
        // by a later step do nothing.
        if (selector != 1 || !view.isPendingStep(step)) {
            return;
        }
        NativeInstrumentView view = this.view;
        view.readingX = targetX;
        view.readingY = targetY;
        view.pieceSnapped = true;
        view.pieceContact = true;
        // Only the engine of the active instrument receives the final value.
        if (view.instrumentType == InstrumentType.CALIPER) {
            view.caliperEngine.setPosition(finalValue);
        } else {
            view.micrometerEngine.setValue(finalValue);
        }
        NativeInstrumentView.endValueBitmapAnimation(view);
        view.pieceAnimator = null;
        // The animation's guide flag is cleared first, then the guides return to the demo's saved
        // choice.
        view.guidesVisible = false;
        view.setShowGuides(view.demoShowGuides);
        view.setShowGuideText(view.demoShowGuides);
        view.notifyReadingChanged();
        PieceStateListener listener = view.pieceStateListener;
        if (listener != null) {
            listener.invoke(true, true, view.readingValue);
        }
        view.invalidate();
        // Continues the same step at index 0 with the same callback, only after the state is
        // settled and a redraw requested.
        view.animateDemoStep(step, 0, done);
    }
}
