/*
 * Rounds up toward positive infinity: 2.1f gives 3, and -2.9f gives -2.
 */
package unnamed;

public final class MathUtils {
    private MathUtils() {
    }

    public static int ceilInt(float value) {
        return (int) Math.ceil(value);
    }
}
