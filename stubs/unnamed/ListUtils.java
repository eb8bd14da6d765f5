// Stand-in for kotlin.collections.listOf (vararg and single element).
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        // Rejects set, unlike Kotlin's listOf, whose array-backed list allows it.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    public static <T> List<T> listOfOne(T element) {
        return Collections.singletonList(element);
    }
}
