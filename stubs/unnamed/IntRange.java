// Stand-in for kotlin.ranges.IntRange / IntProgression: first, last and step.
package unnamed;

public final class IntRange {

    public final int first;
    public final int last;
    public final int step;

    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        // No zero-step check or last adjustment, unlike IntProgression.
        this.step = step;
    }
}
