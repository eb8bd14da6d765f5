/*
 * Declares the single-argument callback that takes a demo's final reading.
 */
package unnamed;

// Receives the reading (a Float) that the demo piece ends on.
public interface ResultCallback {
    Object invoke(Object reading);
}
