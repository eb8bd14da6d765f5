/*
 * Case-insensitive containment lower-cases both strings in Locale.ROOT, so the result does not
 * depend on the device language.
 */
package unnamed;

import java.util.Locale;

/** Substring search of the Kotlin standard library's shape. */
public final class TextSearch {

    private TextSearch() {
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (!ignoreCase) return text.contains(part);
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
