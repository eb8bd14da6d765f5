/*
 * Holds the comparator display's state and its two rounding rules; correction turns the zero error
 * into mm, so −3 divisions give −0.03.
 */
package unnamed;

/** The digital comparator's display state: 0.01 mm steps, a zero offset and a zero error in divisions. */
public final class ReadingEngine {
    public LengthUnit unit;
    public boolean powerOn;
    /** The raw reading, with correction, that displays as zero. */
    public float zeroOffset;
    /** The raw reading in mm, 0..10. */
    public float value;
    /** The zero error in display steps of 0.01 mm. */
    public int zeroErrorDivisions;

    /** The zero error in mm, added to every raw reading. */
    public float correction() {
        return round(zeroErrorDivisions * 0.01f);
    }

    /** Rounds to the display resolution, 0.01 mm. */
    public static float round(float mm) {
        // Math.rint rounds half to even; 2.346 gives 235 hundredths, which is 2.35.
        return (float) Math.rint(mm * 100f) / 100f;
    }
}
