// Stands in for Kotlin's Intrinsics.throwNoWhenBranchMatched (a "when" with no matching branch).
package unnamed;

public final class Assertions {
    private Assertions() {
    }

    public static void unreachable() {
        throw new UnreachableStateException(false);
    }
}
