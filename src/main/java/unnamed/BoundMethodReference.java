package unnamed;

import android.graphics.RectF;

import com.bratelix.tavifom.DigitalCaliperView;

/** A reference to a one-argument method of a receiver, e.g. view::focusForInput. */
public final class BoundMethodReference implements ValueCallback {
    private final Object receiver;
    private final int selector;

    public BoundMethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags,
            int unused, int selector) {
        this.receiver = receiver;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object argument) {
        switch (selector) {
            case 3:
                ((DigitalCaliperView) receiver).focusForInput((RectF) argument);
                break;
        }
        return null;
    }
}
