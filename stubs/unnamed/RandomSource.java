// Stands in for kotlin.random.Random.
package unnamed;

public class RandomSource extends java.util.Random {
}
