// Stand-in for FirebaseAppCheck: installs no attestation provider (no Firebase service is reachable here).
package unnamed;

public final class AppCheckProvider {

    private boolean initialized;

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
