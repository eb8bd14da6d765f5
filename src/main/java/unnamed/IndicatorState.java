/*
 * Holds the stand indicator's fields, which callers write directly. reset draws a new gauge and
 * piece from the shared random source. The static helpers wrap needle differences and angles for
 * display.
 */
package unnamed;

/**
 * State of the dial indicator on its stand, in mm. {@code travel} is the manual lift of the probe
 * (top knob or probe drag, written by setLift); the lift caused by the seated block is kept apart
 * (setTravel), and the reading is the sum of both.
 */
public final class IndicatorState {
    public float gaugeSize;

    public float pieceSize;

    public boolean gaugeSeated;

    public boolean seated;

    public float toleranceMinAngle;

    public float toleranceMaxAngle;

    public float wheelRatio;

    public float reference;

    public float bezelAngle;

    public float travel;

    public float blockLift;

    // Column wheel sensitivity shown on the secondary button; wheelRatio follows it.
    public float sensitivity = 1.0f;

    /**
     * New piece: a gauge block of 39 to 44 mm and a piece within 0.45 mm of it, both off the
     * table.
     */
    public static void reset(IndicatorState state) {
        RandomSource random = RandomHolder.random;
        // The bound 4401 makes 4400 reachable, the same inclusive form randomIn uses. A draw of
        // 4123 gives 41.23 mm.
        state.gaugeSize = random.nextInt(3900, 4401) / 100.0f;
        int hundredths = random.nextInt(1, 46) * (random.nextBoolean() ? 1 : -1);
        // Working in hundredths keeps two decimals. Gauge 41.23 with an offset of -7 gives 4116 /
        // 100 = 41.16 mm. The offset starts at 1, so it is never zero.
        state.pieceSize = Math.round(state.gaugeSize * 100.0f + hundredths) / 100.0f;
        state.seated = false;
        state.gaugeSeated = true;
        state.travel = 0.0f;
        state.blockLift = 0.0f;
    }

    // Probe lift caused by the seated block.
    public void setTravel(float mm) {
        blockLift = mm;
    }

    // Manual probe lift.
    public void setLift(float mm) {
        travel = mm;
    }

    public float reading() {
        // Lifts that sum past 10 mm read 10, and negative sums read 0.
        return MathClamp.clamp(blockLift + travel, 0.0f, 10.0f);
    }

    public void setReference(float mm) {
        reference = mm;
    }

    // Steps the column wheel sensitivity 1 -> 0.5 -> 0.25 -> 1.
    public void cycleSensitivity() {
        // From 0.25, or anything below it, the sensitivity returns to 1.
        sensitivity = sensitivity <= 0.25f ? 1.0f : sensitivity / 2.0f;
        wheelRatio = sensitivity;
    }

    // One revolution of the main needle is 1 mm: a difference is read within (-0.5, 0.5].
    public static float wrapReading(float mm) {
        // Java % keeps the sign of the dividend. So -1.3 gives -0.3, which stays; 0.7 becomes
        // -0.3; and -0.5 becomes 0.5.
        float wrapped = mm % 1.0f;
        if (wrapped > 0.5f) {
            wrapped -= 1.0f;
        }
        return wrapped <= -0.5f ? wrapped + 1.0f : wrapped;
    }

    // Maps an angle into (-180, 180].
    public static float wrapAngle(float degrees) {
        // Examples: 540 gives 180, which stays; -180 becomes 180; 270 becomes -90.
        float wrapped = degrees % 360.0f;
        if (wrapped > 180.0f) {
            wrapped -= 360.0f;
        }
        return wrapped <= -180.0f ? wrapped + 360.0f : wrapped;
    }
}
