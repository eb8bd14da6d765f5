// Stands in for Kotlin's NoWhenBranchMatchedException on a when without a matching branch.
package unnamed;

public final class Assertions {
    private Assertions() {
    }

    public static void unreachable() {
        throw new IllegalStateException("No branch matched");
    }
}
