/*
 * Immutable result of the compatibility check: whether the device passed, the reason, whether the
 * answer came from a cache, and whether a risk was accepted.
 */
package unnamed;

/** The outcome of the device compatibility gate. */
public final class CompatibilityResult {

    public final boolean compatible;
    public final String reason;
    public final boolean fromCache;
    public final boolean acceptedRisk;

    public CompatibilityResult(boolean compatible, String reason, boolean fromCache, boolean acceptedRisk) {
        this.compatible = compatible;
        this.reason = reason;
        this.fromCache = fromCache;
        this.acceptedRisk = acceptedRisk;
    }
}
