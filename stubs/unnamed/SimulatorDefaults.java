// Stands in for Compose's Modifier.Companion: the empty modifier handed to the native simulators.
package unnamed;

public final class SimulatorDefaults {
    public static final Object defaultModifier = new Object();

    private SimulatorDefaults() {
    }
}
