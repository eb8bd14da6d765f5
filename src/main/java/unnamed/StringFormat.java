package unnamed;

import android.animation.ValueAnimator;

public final class StringFormat {
    private StringFormat() {
    }

    public static Object animatedValue(ValueAnimator animator) {
        return animator.getAnimatedValue();
    }

    // The layer name of the cursor for a precision: prefix + "01", "005" or "002".
    public static String cursorKey(int precision, String prefix) {
        return prefix + (precision == 1 ? "005" : precision == 2 ? "002" : "01");
    }
}
