/*
 * Adding or reordering constants shifts the ordinals that the view's switches rely on.
 */
package unnamed;

// NativeInstrumentView switches on the ordinals: CALIPER is 0, MICROMETER is 1.
public enum InstrumentType {
    CALIPER,
    MICROMETER
}
