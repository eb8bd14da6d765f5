/*
 * Immutable holder of three colour ints that ThemeStyler reads directly.
 */
package unnamed;

/** The colours of a visual theme. */
public final class ThemePalette {

    public final int background;
    public final int text;
    public final int accent;

    public ThemePalette(int background, int text, int accent) {
        this.background = background;
        this.text = text;
        this.accent = accent;
    }
}
