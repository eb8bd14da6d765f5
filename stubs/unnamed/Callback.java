// Stands in for Kotlin's Function0<Unit>: a callback with no argument and no result.
package unnamed;

public interface Callback {
    void invoke();
}
