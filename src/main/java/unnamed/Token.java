package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;

/**
 * Delayed tasks that carry a token; a task whose token is no longer current does nothing.
 */
public final class Token implements Runnable {
    public final Object owner;
    public final int token;
    public final int selector;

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
            default:
                return;
        }
    }
}
