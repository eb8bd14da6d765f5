/*
 * Declares the two-argument callback that screens implement to follow a changing reading.
 */
package unnamed;

// Receives the reading including any zero offset and the current value shown to the user.
public interface ReadingListener {
    Object invoke(Object reading, Object current);
}
