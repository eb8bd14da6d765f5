/*
 * Declares the fixed set of themes as constants, each pairing an id with a palette; the private
 * constructor keeps any other theme from being made.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/** The app's visual themes, stored by id under "selected_theme" in "app_visual_theme"; STEEL is the default. */
public final class VisualTheme {

    public static final VisualTheme STEEL =
            new VisualTheme("steel", new ThemePalette(0xFF2B3036, 0xFFF1F3F5, 0xFF6FA8DC));

    /**
     * Immutable, with STEEL as its only entry; adding a theme at run time throws
     * UnsupportedOperationException.
     */
    public static final List<VisualTheme> ALL = Collections.singletonList(STEEL);

    public final String id;
    public final ThemePalette palette;

    private VisualTheme(String id, ThemePalette palette) {
        this.id = id;
        this.palette = palette;
    }
}
