// Stands in for Kotlin's Collection.random().
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static Object randomElement(Collection collection) {
        if (collection.isEmpty()) {
            throw new java.util.NoSuchElementException("Collection is empty.");
        }
        // Draws from RandomHolder.random, not Kotlin's default Random.
        return new ArrayList<Object>(collection).get(RandomHolder.random.nextInt(0, collection.size()));
    }
}
