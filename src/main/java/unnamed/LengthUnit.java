/*
 * Only two units, so code that switches on them needs just MM and INCH cases.
 */
package unnamed;

/** The display unit of the digital instruments. */
public enum LengthUnit {
    MM,
    INCH
}
