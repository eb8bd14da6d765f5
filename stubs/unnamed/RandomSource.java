// Stands in for kotlin.random.Random.
package unnamed;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    // from inclusive, until exclusive.
    public int nextInt(int from, int until) {
        return from + random.nextInt(until - from);
    }

    // from inclusive, until exclusive.
    public double nextDouble(double from, double until) {
        // Unlike Kotlin, this throws no exception when until does not exceed from.
        return from + random.nextDouble() * (until - from);
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }
}
