// Stands in for kotlin.jvm.internal.DefaultConstructorMarker (only ever passed as null).
package unnamed;

public final class DefaultArgsMarker {
    private DefaultArgsMarker() {
    }
}
