/*
 * Routes the Close button of the three inspection simulators. Selectors 0, 1 and 2 all finish the
 * owning activity, any other selector does nothing, and invoke always returns null.
 */
package unnamed;

import com.bratelix.tavifom.NativeSimulatorActivity;

/**
 * Close callbacks of NativeSimulatorActivity's inspection simulators: 0 guideway straightness,
 * 1 chuck/spindle runout, 2 shaft wear inspection. Each closes the screen.
 */
public final class SimulatorCallback implements Callback {
    private final NativeSimulatorActivity owner;
    private final int selector;

    public SimulatorCallback(NativeSimulatorActivity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
            case 1:
            case 2:
                owner.finish();
                break;
        }
        return null;
    }
}
