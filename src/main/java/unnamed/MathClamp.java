package unnamed;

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
}
