// Stands in for Kotlin's Intrinsics failures: a "when" with no matching branch, a required value that was null.
package unnamed;

public final class Assertions {
    private Assertions() {
    }

    public static void unreachable() {
        throw new UnreachableStateException(false);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
