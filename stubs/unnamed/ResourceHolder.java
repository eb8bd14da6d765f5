// Stands in for the TypedValue cache of androidx.core.content.res.ResourcesCompat.
package unnamed;

import android.util.TypedValue;

public final class ResourceHolder {
    public static final ThreadLocal<TypedValue> cache = new ThreadLocal<>();

    private ResourceHolder() {
    }
}
