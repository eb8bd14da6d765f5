// Stands in for Kotlin's DefaultConstructorMarker.
package unnamed;

public final class DefaultArgsMarker {
    private DefaultArgsMarker() {
    }
}
