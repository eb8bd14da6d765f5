// Stand-in for FirebaseCrashlytics: custom keys are kept in memory, nothing is sent.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public final Core core = new Core();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String key, String value) {
        core.setKey(key, value);
    }

    /** Stand-in for CrashlyticsCore's custom keys. */
    public static final class Core {

        private final Map<String, String> keys = new LinkedHashMap<>();

        public synchronized void setKey(String key, String value) {
            keys.put(key, value);
        }

        public synchronized String getKey(String key) {
            return keys.get(key);
        }
    }
}
