package unnamed;

// A callback without arguments; the result may be ignored.
public interface Callback {
    Object invoke();
}
