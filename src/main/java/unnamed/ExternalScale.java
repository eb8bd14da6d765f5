/*
 * Holds the comparator's state in public fields. reset draws a new piece and update puts the arm
 * back at its rest target. displacement gives the reading that formatReading prints to two
 * decimals.
 */
package unnamed;

import java.util.Locale;

/**
 * State of the external dial comparator: the two bars (sizes in mm), which one sits on the seat,
 * and the arm. The arm rests on the seated bar; a drag can only open it further.
 */
public final class ExternalScale {
    public MeasurementMode mode;

    public float pieceSize;

    public float gaugeSize;

    public float deviation;

    public boolean seated;

    public boolean gaugeSeated;

    public boolean armOverride;

    public float armPosition;

    /**
     * New piece: the bars leave the seat and the piece gets a new size within 0.45 mm of the gauge
     * bar, so a relative reading stays inside half a revolution of the dial.
     */
    public static void reset(ExternalScale scale) {
        RandomSource random = RandomHolder.random;
        // Draws a nonzero offset in hundredths, with a random sign, within the 0.45 mm bound.
        int hundredths = random.nextInt(1, 46) * (random.nextBoolean() ? 1 : -1);
        // Working in hundredths and rounding keeps the size on the 0.01 mm grid: a gauge of 5.00
        // and -12 gives 4.88.
        scale.pieceSize = Math.round(scale.gaugeSize * 100.0f + hundredths) / 100.0f;
        scale.seated = false;
        scale.gaugeSeated = false;
        scale.update();
    }

    // Ends a drag of the arm: the arm goes back to rest on the seated bar, or closes.
    public void update() {
        armOverride = false;
        armPosition = targetPosition();
    }

    public float targetPosition() {
        if (!seated) {
            return 0.0f;
        }
        // With no bar seated the arm closes fully, to 0.
        return gaugeSeated ? gaugeSize : pieceSize;
    }

    public void setArmPosition(float mm) {
        armPosition = mm;
    }

    // Opening of the arm in mm. A seated bar keeps it from closing any further.
    public float displacement() {
        // During a drag the arm can only open past its rest target: with a seated piece of 4.88
        // and the arm dragged to 3.0, the reading stays 4.88.
        return armOverride ? Math.max(armPosition, targetPosition()) : targetPosition();
    }

    // A bar fits when it opens the arm within its 10 mm travel.
    public boolean fits(float size) {
        // Both ends fit; 0 and negative sizes do not.
        return 0.01f <= size && size <= 10.0f;
    }

    public String formatReading() {
        return String.format(Locale.US, "%.2f mm", displacement());
    }

    public String readingText() {
        return formatReading();
    }
}
