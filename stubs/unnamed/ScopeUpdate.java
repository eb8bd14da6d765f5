// Stand-in for Compose's ScopeUpdateScope: holds the block that would restart a group.
package unnamed;

public final class ScopeUpdate {

    public ComposableBlock updateBlock;
}
