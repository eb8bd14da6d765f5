package unnamed;

public final class Interpolation {
    private Interpolation() {
    }

    // base + (end − start)·t; the callers pass base == start.
    public static float lerp(float end, float start, float t, float base) {
        return base + (end - start) * t;
    }

    // The offset that centres content of contentWidth at scale in viewWidth, for divisor 2.
    public static float centerOffset(float contentWidth, float scale, float viewWidth, float divisor) {
        return (viewWidth - contentWidth * scale) / divisor;
    }
}
