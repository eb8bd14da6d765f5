// Stands in for Kotlin's Result.Failure.
package unnamed;

public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
