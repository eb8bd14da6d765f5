// Stands in for kotlin.random.Random.Default (the shared random source).
package unnamed;

public final class RandomHolder {
    public static RandomSource random = new RandomSource();

    private RandomHolder() {
    }
}
