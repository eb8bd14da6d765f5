// Stand-in for Compose's Composer.Companion: the EMPTY sentinel of a slot never remembered.
package unnamed;

public final class ComposerDefaults {

    public static final EmptyKey EMPTY = new EmptyKey();

    private ComposerDefaults() {
    }
}
