// Stand-in for Kotlin's kotlin.Unit (the successful value of a Result<Unit>).
package unnamed;

public final class UnitResult {
    public static final UnitResult VALUE = new UnitResult();

    private UnitResult() {
    }
}
