// Stand-in for Kotlin's kotlin.Result.exceptionOrNull.
package unnamed;

public final class ResultHelper {
    private ResultHelper() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof ErrorResult ? ((ErrorResult) result).exception : null;
    }
}
