// Stands in for kotlin.random.Random.Default (the shared random source).
package unnamed;

public final class RandomHolder {
    public static RandomSource source = new RandomSource();

    private RandomHolder() {
    }
}
