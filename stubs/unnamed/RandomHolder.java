// Stands in for kotlin.random.Random.Default.
package unnamed;

public final class RandomHolder {
    public static RandomSource instance = new RandomSource();

    private RandomHolder() {
    }
}
