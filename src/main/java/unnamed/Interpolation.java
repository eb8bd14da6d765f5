/*
 * Two float helpers, one for blending animation values and one for centring scaled content.
 */
package unnamed;

public final class Interpolation {
    private Interpolation() {
    }

    // Called as lerp(to, from, t, from): from + (to - from) * t.
    public static float lerp(float to, float from, float t, float base) {
        return (to - from) * t + base;
    }

    // Offset that centres content of the given size, drawn at the given scale, in the view's extent.
    public static float centerOffset(float scale, float content, float view, float divisor) {
        // Example: scale 2, content 100, view 300 and divisor 2 give (300 - 200) / 2 = 50.
        return (view - scale * content) / divisor;
    }
}
