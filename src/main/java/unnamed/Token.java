/*
 * Two roles share one class. The one-argument constructor gives selector −1, so run does nothing
 * and only the mutable value matters. The three-argument form is a Runnable whose selector 3
 * passes token and owner to NativeInstrumentView.finishViewportRefresh.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Two uses of one name. Token(value): a mutable value shared by an animation's listeners (non-zero
 * once cancelled), Kotlin's Ref.IntRef. Token(owner, token, selector): a delayed task that carries
 * a token; a task whose token is no longer current does nothing.
 */
public final class Token implements Runnable {
    /**
     * The only non-final field; the sweep listeners write 1 into it on cancel.
     */
    public int value;
    public final Object owner;
    public final int token;
    public final int selector;

    public Token(int value) {
        this(null, 0, -1);
        this.value = value;
    }

    public Token(Object owner, int token, int selector) {
        this.owner = owner;
        this.token = token;
        this.selector = selector;
    }

    @Override
    public void run() {
        switch (selector) {
            case 3:
                NativeInstrumentView.finishViewportRefresh(token, (NativeInstrumentView) owner);
                return;
            // Every other selector, including the −1 of a plain value holder, does nothing.
            default:
                return;
        }
    }
}
