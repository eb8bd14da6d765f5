package unnamed;

/**
 * Untyped callback that takes an instrument type and returns any value.
 */
public interface InstrumentListener {
    Object invoke(Object instrumentType);
}
