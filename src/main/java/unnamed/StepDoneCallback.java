/*
 * Completes one step of a demo on a NativeInstrumentView. Nothing happens unless the view still
 * reports this step as pending. Otherwise it clears the gesture flag, requests a redraw, reports
 * the current value to the result callback and only then runs completion.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * End of the demo, if it is still the current one: touches work again, the final reading goes to
 * result and then completion runs.
 */
public final class StepDoneCallback implements Callback {
    public final NativeInstrumentView view;
    public final CompletionCallback completion;
    public final int step;
    public final ResultCallback result;

    public StepDoneCallback(NativeInstrumentView view, CompletionCallback completion, int step, ResultCallback result) {
        this.view = view;
        this.completion = completion;
        this.step = step;
        this.result = result;
    }

    @Override
    public Object invoke() {
        // A stale step number means a newer demo took over, so this callback neither reports nor
        // completes.
        if (!view.isPendingStep(step)) {
            return null;
        }
        view.gestureInProgress = false;
        view.invalidate();
        result.invoke(view.getCurrentValue());
        completion.invoke();
        return null;
    }
}
