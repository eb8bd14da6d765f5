/*
 * A Runnable that holds a view, a step and two callbacks until it runs. With selector 1 it hands
 * them to NativeInstrumentView.animateToStep.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Posted by NativeInstrumentView.startDemo (1): carries the example piece into the instrument.
 */
public final class DemoStartTask implements Runnable {
    public final NativeInstrumentView view;
    public final int step;
    public final CompletionCallback completion;
    public final ResultCallback result;
    public final int selector;

    public DemoStartTask(NativeInstrumentView view, int step, CompletionCallback completion, ResultCallback result,
            int selector) {
        this.view = view;
        this.step = step;
        this.completion = completion;
        this.result = result;
        this.selector = selector;
    }

    @Override
    public void run() {
        switch (selector) {
            case 1:
                NativeInstrumentView.animateToStep(view, step, completion, result);
                return;
            // Any other selector makes the task do nothing.
            default:
                return;
        }
    }
}
