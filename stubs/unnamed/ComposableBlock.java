// Stand-in for Kotlin's Function2<Composer, Int, Unit>: a composable body run with a recorder and changed flags.
package unnamed;

public interface ComposableBlock {

    void invoke(ComposeRecorder composer, int changed);
}
