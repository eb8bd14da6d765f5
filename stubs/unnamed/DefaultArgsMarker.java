// Stands in for kotlin.jvm.internal.DefaultConstructorMarker.
package unnamed;

public final class DefaultArgsMarker {
    private DefaultArgsMarker() {
    }
}
