/*
 * Holds the arguments of one demo step. When invoked with selector 1 it asks the view to animate
 * the same step at the next index with the same done callback; any other selector does nothing.
 * invoke always returns null.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Demo step continuation: 1 animates to the next example reading.
 */
public final class StepCallback implements Callback {
    public final NativeInstrumentView view;
    public final int step;
    public final int index;
    public final StepDoneCallback done;
    public final int selector;

    public StepCallback(NativeInstrumentView view, int step, int index, StepDoneCallback done, int selector) {
        this.view = view;
        this.step = step;
        this.index = index;
        this.done = done;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 1:
                // index + 1 moves to the following example reading, and done is passed on
                // unchanged.
                view.animateDemoStep(step, index + 1, done);
                return null;
            default:
                return null;
        }
    }
}
