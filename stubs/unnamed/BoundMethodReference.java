// Stands in for Kotlin's bound function reference (FunctionReferenceImpl) used as a Function1.
package unnamed;

import android.graphics.RectF;

import com.bratelix.tavifom.DigitalCaliperView;
import com.bratelix.tavifom.NativeInstrumentView;

public final class BoundMethodReference {
    public final Object receiver;
    public final int selector;

    public BoundMethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags,
            int unused, int selector) {
        // Owner, name, signature and flags are dropped here; Kotlin's FunctionReferenceImpl keeps
        // them for reflection.
        this.receiver = receiver;
        this.selector = selector;
    }

    public Object invoke(Object argument) {
        switch (selector) {
            case 2:
                ((NativeInstrumentView) receiver).focusForInput((RectF) argument);
                return null;
            case 3:
                ((DigitalCaliperView) receiver).focusForInput((RectF) argument);
                return null;
            default:
                throw new IllegalStateException("selector " + selector);
        }
    }
}
