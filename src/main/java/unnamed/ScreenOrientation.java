/*
 * Lists the two fixed orientations, landscape and portrait, that a screen can lock to.
 */
package unnamed;

/** The orientation a screen locks to. */
public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT
}
