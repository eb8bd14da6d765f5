/*
 * Holds the digital micrometer's spindle travel, which setValue clamps to 0..25 mm (so -1 becomes
 * 0 and 30 becomes 25), along with its unit, power, zero error and zero offset.
 */
package unnamed;

/**
 * State of the micrometer: the spindle travel in mm, from 0 to 25.
 */
public final class MicrometerEngine {
    public float value;

    public void setValue(float newValue) {
        // Assigning value directly skips this clamp.
        value = MathClamp.clamp(newValue, 0.0f, 25.0f);
    }

    // ===== Digital micrometer (DigitalMicrometerView) =====

    public LengthUnit unit;
    public boolean powered;
    /** Zero error in divisions of 0.001 mm, -5..5. */
    public int zeroErrorDivisions;
    /** Value the display subtracts, in mm, set by the ZERO button. */
    public float zeroOffset;

    /** Rounds to 0.001 mm. */
    public static float snap(float value) {
        // Math.rint rounds half to even; 12.3456 gives 12346 thousandths, which is 12.346.
        return (float) Math.rint(value * 1000f) / 1000f;
    }

    // ===== end of digital micrometer members =====
}
