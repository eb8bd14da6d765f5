// Stand-in for Compose's ComposableLambdaImpl: a keyed composable body.
package unnamed;

public final class ComposeContent implements ComposableBlock {

    public final int key;
    public final boolean tracked;
    private final ComposableBlock block;

    public ComposeContent(int key, boolean tracked, ComposableBlock block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }

    @Override
    public void invoke(ComposeRecorder composer, int changed) {
        composer.startRestartGroup(key);
        block.invoke(composer, changed);
        // The returned scope is dropped; Compose's ComposableLambdaImpl fills it so the body can
        // restart.
        composer.endRestartGroup();
    }
}
