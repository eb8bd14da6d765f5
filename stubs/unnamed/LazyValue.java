// Stands in for kotlin.SynchronizedLazyImpl (by lazy): the value is computed once, on first use.
package unnamed;

public final class LazyValue {
    private Callback initializer;
    private Object value;

    public LazyValue(Callback initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
