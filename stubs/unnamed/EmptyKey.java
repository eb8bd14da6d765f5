// Stand-in for Compose's Composer.Empty sentinel type.
package unnamed;

public final class EmptyKey {

    EmptyKey() {
    }
}
