/*
 * Holds the mutable caliper state that both caliper views read, and converts scene units to
 * millimetres at 960 units for 169.3 mm.
 */
package unnamed;

/**
 * State of the vernier caliper: the cursor travel in scene units (1 mm = 960/169.3 units), the
 * precision index into STEP_TABLE and the zero offset in steps. The digital caliper view shares
 * position and has its own members in the block below.
 */
public final class CaliperEngine {
    // Resolution in mm for precision 0, 1 and 2.
    public static final float[] STEP_TABLE = {0.1f, 0.05f, 0.02f};
    /**
     * How far the vernier-fraction arrow moves per mm of fraction, in scene units: the vernier
     * division (9 mm over 10, 39 mm over 20, 49 mm over 50) divided by the step, times 960/169.3.
     */
    public static final float[] FRACTION_STEPS = {51.03f, 221.14f, 277.85f};

    public float position;
    public int precision;
    public int offset;

    // The cursor travels from 0 (jaws closed) to 700 scene units.
    public void setPosition(float value) {
        // 700 units is about 123.45 mm.
        position = MathClamp.clamp(value, 0.0f, 700.0f);
    }

    // Scene units to millimetres, rounded to the current step and then to hundredths.
    public float quantize(float sceneX) {
        float step = STEP_TABLE[precision];
        // E.g. 100 units at precision 0 gives 100 × 169.3 / 96 ≈ 176.35 steps, rounded to 176,
        // times 0.1 is 17.6; the outer rint removes float noise from that product.
        return (float) Math.rint((float) Math.rint(sceneX * 169.3f / (960.0f * step)) * step * 100.0f) / 100.0f;
    }

    // The reading a piece of this width in scene units gives at the current precision.
    public float readingAt(float sceneX) {
        return quantize(sceneX);
    }

    // ===== Digital caliper (DigitalCaliperView) =====

    public LengthUnit unit;
    /** Power of the LCD: false blanks the display and ignores UNIT and ZERO. */
    public boolean readoutVisible;
    /** Zero error in divisions of 0.001 mm, -5..5. */
    public int zeroErrorDivisions;
    /** Value the display subtracts, in mm, set by the ZERO button. */
    public float zeroOffset;

    /** Rounds to 0.001 mm. */
    public static float round3(float value) {
        // E.g. 12.3456 becomes 12.346.
        return (float) Math.rint(value * 1000f) / 1000f;
    }

    /** Turns a reading in mm into canvas units (960 units are 169.3 mm). */
    public static float snap(float mm) {
        // E.g. 10 mm gives about 56.70 units; the result is not rounded.
        return mm * 960f / 169.3f;
    }

    // ===== end of digital caliper members =====
}
