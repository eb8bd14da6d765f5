// Stands in for Kotlin's NoWhenBranchMatchedException.
package unnamed;

public final class UnreachableStateException extends RuntimeException {
    public UnreachableStateException(boolean unused) {
        super("No branch matched.");
    }
}
