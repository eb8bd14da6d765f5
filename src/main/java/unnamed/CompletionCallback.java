/*
 * A single method that takes no argument and returns an Object.
 */
package unnamed;

// Runs when the demo has finished its last step.
public interface CompletionCallback {
    Object invoke();
}
