// Stands in for kotlin.jvm.functions.Function0 (a function with no argument).
package unnamed;

public interface Callback {
    Object invoke();
}
