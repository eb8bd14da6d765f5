// Stands in for Kotlin string templates (StringBuilder concatenation).
package unnamed;

import android.animation.ValueAnimator;

public final class StringFormat {
    private StringFormat() {
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static Object animatedValue(ValueAnimator animator) {
        return animator.getAnimatedValue();
    }
}
