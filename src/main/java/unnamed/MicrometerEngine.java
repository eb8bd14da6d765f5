package unnamed;

/**
 * State of a micrometer spindle and its display. The analog micrometer view and the digital
 * micrometer view share this class.
 */
public final class MicrometerEngine {

    // ===== Digital micrometer (DigitalMicrometerView) =====

    /** Spindle opening in mm, 0..25. */
    public float position;
    public LengthUnit unit;
    public boolean powered;
    /** Zero error in divisions of 0.001 mm, -5..5. */
    public int zeroErrorDivisions;
    /** Value the display subtracts, in mm, set by the ZERO button. */
    public float zeroOffset;

    /** Keeps the spindle within its 0-25 mm travel. */
    public void setPosition(float value) {
        position = MathClamp.clamp(value, 0f, 25f);
    }

    /** Rounds to 0.001 mm. */
    public static float snap(float value) {
        return (float) Math.rint(value * 1000f) / 1000f;
    }

    // ===== end of digital micrometer members =====
}
