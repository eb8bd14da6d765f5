// Stand-in for FirebaseApp: no Firebase project can be configured here, so initialize answers null.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseHost {

    private static FirebaseHost instance;

    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseHost() {
        components.put(AppCheckProvider.class, new AppCheckProvider());
    }

    /** Starts Firebase from the app's configuration; there is none, so nothing starts and null is returned. */
    public static FirebaseHost initialize(Context context) {
        return instance;
    }

    /**
     * Nothing sets instance, so this always throws; FirebaseApp returns its default app once
     * initialized.
     */
    public static FirebaseHost getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseHost is not initialized");
        }
        return instance;
    }

    public Object get(Class<?> type) {
        return components.get(type);
    }
}
