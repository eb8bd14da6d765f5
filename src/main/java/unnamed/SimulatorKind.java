/*
 * Selects which of the two inspection screens SimulatorHost.content builds.
 */
package unnamed;

/** Which inspection SimulatorHost shows. */
public enum SimulatorKind {
    GUIDEWAY,
    RUNOUT
}
