package unnamed;

public final class Interpolation {
    private Interpolation() {
    }

    // Called as lerp(to, from, t, from): from + (to - from) * t.
    public static float lerp(float to, float from, float t, float base) {
        return (to - from) * t + base;
    }

    // Offset that centres a drawing of the given size at the given scale in the view's extent.
    public static float centerOffset(float size, float scale, int viewSize, float divisor) {
        return (viewSize - size * scale) / divisor;
    }
}
