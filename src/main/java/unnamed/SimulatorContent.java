/*
 * Acts as the composable body handed to the activity. Both forms delegate to the activity's
 * renderSimulator with the stored simulator name and differ only in the flags they pass. The root
 * form always passes 0, while the restart form passes its stored flags with bit 0 set.
 */
package unnamed;

import com.bratelix.tavifom.NativeSimulatorActivity;

/**
 * Composable body of NativeSimulatorActivity: the root form renders the simulator named by the
 * extra; the restart form re-runs renderSimulator alone with the same name and changed flags.
 */
public final class SimulatorContent implements ComposableBlock {
    private final NativeSimulatorActivity owner;
    private final String name;
    private final int changedFlags;
    private final boolean root;

    /** Restart form, kept by renderSimulator's scope. */
    public SimulatorContent(NativeSimulatorActivity owner, String name, int changedFlags) {
        this.owner = owner;
        this.name = name;
        this.changedFlags = changedFlags;
        this.root = false;
    }

    /** Root form, handed to setContent; the int is the lambda's id and the byte only tells the constructors apart. */
    public SimulatorContent(NativeSimulatorActivity owner, String name, int id, byte marker) {
        this.owner = owner;
        this.name = name;
        // The root form always starts from zero flags, whatever the constructor is given.
        this.changedFlags = 0;
        this.root = true;
    }

    @Override
    public void invoke(ComposeRecorder composer, int changed) {
        // Only the stored fields decide what is passed on; the composer is forwarded unchanged.
        if (root) {
            owner.renderSimulator(name, composer, 0);
        } else {
            // Bit 0 forces the restarted body to run (see renderSimulator).
            owner.renderSimulator(name, composer, changedFlags | 1);
        }
    }
}
