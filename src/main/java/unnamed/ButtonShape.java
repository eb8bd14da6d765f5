/*
 * Three constants; their declaration order fixes the ordinals the view reads.
 */
package unnamed;

/** The outlines of the digital comparator's three buttons, left to right; the view picks each by its ordinal. */
public enum ButtonShape {
    UNIT,
    POWER,
    ZERO
}
