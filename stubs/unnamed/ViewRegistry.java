// Stands in for androidx.core.view.ViewCompat's static WeakHashMap (read only to load the class).
package unnamed;

import java.util.WeakHashMap;

public final class ViewRegistry {
    public static WeakHashMap viewMap = null;

    private ViewRegistry() {
    }
}
