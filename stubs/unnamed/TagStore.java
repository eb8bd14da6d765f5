// Stands in for the static view map of androidx.core.view.ViewCompat.
package unnamed;

import java.util.WeakHashMap;

public final class TagStore {
    public static final WeakHashMap<Object, Object> viewMap = new WeakHashMap<>();

    private TagStore() {
    }
}
