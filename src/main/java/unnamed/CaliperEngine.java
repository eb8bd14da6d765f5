package unnamed;

/**
 * State of a caliper: where the cursor is and how the reading is shown. The analog caliper view
 * and the digital caliper view share this class.
 */
public final class CaliperEngine {

    // ===== Digital caliper (DigitalCaliperView) =====

    /** Cursor travel in canvas units, 0..700; 960 units are 169.3 mm. */
    public float position;
    public LengthUnit unit;
    /** Power of the LCD: false blanks the display and ignores UNIT and ZERO. */
    public boolean readoutVisible;
    /** Zero error in divisions of 0.001 mm, -5..5. */
    public int zeroErrorDivisions;
    /** Value the display subtracts, in mm, set by the ZERO button. */
    public float zeroOffset;

    /** Rounds to 0.001 mm. */
    public static float round3(float value) {
        return (float) Math.rint(value * 1000f) / 1000f;
    }

    /** Turns a reading in mm into canvas units (960 units are 169.3 mm). */
    public static float snap(float mm) {
        return mm * 960f / 169.3f;
    }

    // ===== end of digital caliper members =====
}
