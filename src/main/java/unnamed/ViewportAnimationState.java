/*
 * A mutable holder, so that separate callbacks of one animator can share one flag.
 */
package unnamed;

// Shared by one viewport animation's listeners: set when the animation is cancelled.
public final class ViewportAnimationState {
    public boolean cancelled;

    public ViewportAnimationState(int unused) {
    }
}
