// Stands in for Kotlin's error() / checkNotNull failure: throws IllegalStateException with the message.
package unnamed;

public final class Errors {
    private Errors() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
