// Stand-in for Kotlin's kotlin.Result.Failure (the failed value of a Result).
package unnamed;

public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
