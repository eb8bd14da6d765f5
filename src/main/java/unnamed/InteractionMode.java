package unnamed;

/**
 * A single-constant enum; INTERACTIVE is the only mode there is.
 */
public enum InteractionMode {
    INTERACTIVE
}
