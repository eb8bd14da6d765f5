package unnamed;

// Receives the reading (a Float) that the demo piece ends on.
public interface ResultCallback {
    void invoke(Object reading);
}
