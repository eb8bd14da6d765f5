// Stands in for kotlin.text.Regex.
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class Regex {
    private final Pattern pattern;

    public Regex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    // A limit of 0 splits without limit and keeps trailing empty parts, as Kotlin does.
    public List<String> split(CharSequence input, int limit) {
        // Negative limits split without limit here; Kotlin throws IllegalArgumentException.
        return Arrays.asList(pattern.split(input, limit == 0 ? -1 : limit));
    }
}
