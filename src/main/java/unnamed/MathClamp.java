/*
 * Static helpers for bounding values, drawing random ints in a range, and converting dp to pixels.
 */
package unnamed;

import android.view.View;

/** Clamping helpers; a range whose min is above its max answers min instead of throwing. */
public final class MathClamp {

    private MathClamp() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // value kept within the range's first and last.
    public static int coerceIn(int value, IntRange range) {
        return clamp(value, range.first, range.last);
    }

    // A random int from first to last inclusive.
    public static int randomIn(IntRange range) {
        // Adding 1 to last makes the end inclusive, since nextInt's upper bound here is one past
        // the last value.
        return RandomHolder.random.nextInt(range.first, range.last + 1);
    }

    // dp to pixels at the view's density, truncated.
    public static int toPx(View view, int dp) {
        // Example: 3 dp at a density of 2.625 gives 7.875, truncated to 7.
        return (int) (dp * view.getResources().getDisplayMetrics().density);
    }
}
