// Stands in for Kotlin's Ref.IntRef: a mutable value shared by an animation's listeners (non-zero once cancelled).
package unnamed;

public final class Token {
    public int value;

    public Token(int value) {
        this.value = value;
    }
}
