package unnamed;

public final class Interpolation {
    private Interpolation() {
    }

    /** Offset that centres content of the given size, drawn at the given scale, in the view. */
    public static float centerOffset(float scale, float content, float view, float divisor) {
        return (view - scale * content) / divisor;
    }
}
