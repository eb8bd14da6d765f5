// Stands in for Kotlin string templates (StringBuilder concatenation).
package unnamed;

public final class StringFormat {
    private StringFormat() {
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
