/*
 * Static string helpers shaped like Kotlin's, each built directly on java.lang.String or
 * CharSequence.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** String helpers of the Kotlin standard library's shape. */
public final class TextMatcher {

    private TextMatcher() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // regionMatches returns false when the prefix is longer than text; an empty prefix always
        // matches.
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /** The number the text spells, or null when it spells none (for example "" or "."). */
    public static Float toFloatOrNull(String text) {
        try {
            // Float.valueOf also accepts surrounding whitespace, "NaN", "Infinity" and a trailing
            // f or d; a null text throws NullPointerException rather than giving null.
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Splits at every one of the delimiters; empty parts are kept. */
    public static List<String> split(CharSequence text, char[] delimiters) {
        // Each delimiter closes the current part. The final add keeps the tail, so "a,,b" split on
        // ',' gives ["a", "", "b"], and "" gives [""].
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (char delimiter : delimiters) {
                if (text.charAt(i) == delimiter) {
                    parts.add(text.subSequence(start, i).toString());
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(text.subSequence(start, text.length()).toString());
        return parts;
    }

    /** Kotlin's lastIndexOf(char, startIndex = lastIndex, ignoreCase = false); bit 1 of the mask means startIndex takes its default. */
    public static int lastIndexOfChar(String text, char c, int startIndex, int defaultsMask) {
        // With bit 1 set (mask & 2), the search starts at text.length() - 1 and covers the whole
        // string; otherwise startIndex is used as given.
        return text.lastIndexOf(c, (defaultsMask & 2) != 0 ? text.length() - 1 : startIndex);
    }
}
