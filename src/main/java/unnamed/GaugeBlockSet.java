/*
 * Each set lists its series as {first, step, count} arrays, and the piece count is the sum of the
 * counts. stack picks blocks place by place. parse turns text into fixed-point units at SCALE
 * decimals and format turns them back, so all the arithmetic is on exact longs.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gauge-block sets of the gauge-block screens. Sizes are held in units of 0.00001 (mm or inch),
 * fine enough for the smallest step of every set. Each series is {first, step, count}, finest first.
 */
public enum GaugeBlockSet {
    // 112 pieces: 1.0005; 1.001-1.009; 1.01-1.49; 0.5-24.5; 25, 50, 75, 100 mm.
    METRIC_112(false, new long[][] {
            {100050, 0, 1}, {100100, 100, 9}, {101000, 1000, 49}, {50000, 50000, 49}, {2500000, 2500000, 4}}),
    // 103 pieces: 1.005; 1.01-1.49; 0.5-24.5; 25, 50, 75, 100 mm.
    METRIC_103(false, new long[][] {
            {100500, 0, 1}, {101000, 1000, 49}, {50000, 50000, 49}, {2500000, 2500000, 4}}),
    // 87 pieces: 1.0005; 1.001-1.009; 1.01-1.49; 0.5-9.5; 10-90 mm.
    METRIC_87(false, new long[][] {
            {100050, 0, 1}, {100100, 100, 9}, {101000, 1000, 49}, {50000, 50000, 19}, {1000000, 1000000, 9}}),
    // 81 pieces: .1001-.1009; .101-.149; .050-.950; 1, 2, 3, 4 in.
    INCH_81(true, new long[][] {
            {10010, 10, 9}, {10100, 100, 49}, {5000, 5000, 19}, {100000, 100000, 4}}),
    // 88 pieces: .10005; .1001-.1009; .101-.149; .050-.950; 1-10 in.
    INCH_88(true, new long[][] {
            {10005, 0, 1}, {10010, 10, 9}, {10100, 100, 49}, {5000, 5000, 19}, {100000, 100000, 10}});

    /**
     * The number of decimal places in a set unit: 1.0 is 100000 and 0.0005 is 50.
     */
    public static final int SCALE = 5;

    public final boolean inch;
    private final long[][] series;

    GaugeBlockSet(boolean inch, long[][] series) {
        this.inch = inch;
        this.series = series;
    }

    public int size() {
        int total = 0;
        // For example, METRIC_103 gives 1 + 49 + 49 + 4 = 103.
        for (long[] s : series) total += (int) s[2];
        return total;
    }

    /**
     * The blocks that wring to the target, each used once, or null when the set cannot make it.
     * Each series but the last takes the one block that clears the place the next series steps by
     * (the last decimal place first); what is left is filled largest block first from the blocks
     * still unused of the last two series.
     */
    public List<Long> stack(long target) {
        List<Long> blocks = new ArrayList<>();
        long rest = target;
        for (int i = 0; i < series.length - 1; i++) {
            // The next series' step is the place this series must clear: in METRIC_103, the 1.005
            // series is followed by step 1000, that is 0.01.
            long modulus = series[i + 1][1];
            // The rest is already a multiple of that step, so this series adds no block.
            if (rest % modulus == 0) continue;
            long chosen = -1;
            for (int j = 0; j < series[i][2]; j++) {
                long block = series[i][0] + j * series[i][1];
                // For target 3.765 in METRIC_103 (376500), 1.005 leaves 276000. Then 1.26 leaves
                // 150000, a multiple of 50000. Then 1.5 (150000) leaves 0, a multiple of 2500000.
                if ((rest - block) % modulus == 0) {
                    chosen = block;
                    break;
                }
            }
            // Either no block of the series clears the place, or the only one that does is longer
            // than what is left; both give no stack. A negative target such as -1 from parse ends
            // here.
            if (chosen < 0 || chosen > rest) return null;
            blocks.add(chosen);
            rest -= chosen;
        }
        // The fill pool is the last two series minus any block already taken; the stepping loop
        // can take one from the second-to-last series.
        List<Long> unused = new ArrayList<>();
        for (int i = series.length - 2; i < series.length; i++) {
            for (int j = 0; j < series[i][2]; j++) {
                long block = series[i][0] + j * series[i][1];
                if (!blocks.contains(block)) unused.add(block);
            }
        }
        unused.sort(Collections.reverseOrder());
        // The pool is never empty here, because the stepping loop never takes from the last
        // series.
        long smallest = unused.get(unused.size() - 1);
        for (long block : unused) {
            // A block that would leave less than the smallest unused block is passed over.
            if (block == rest || (block < rest && rest - block >= smallest)) {
                // The pool is walked once from largest to smallest, so each block is used at most
                // once.
                blocks.add(block);
                rest -= block;
            }
        }
        // A leftover rest gives null, and so does a target of 0, which takes no block at all.
        return rest == 0 && !blocks.isEmpty() ? blocks : null;
    }

    /** The entry as a size in set units, or null when it is not a number. */
    public static Long parse(String text) {
        BigDecimal value;
        try {
            // The text is trimmed, and a decimal comma is read as a point.
            value = new BigDecimal(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
        try {
            // "1.005" becomes 100500; longValueExact throws when a fraction is left after the
            // shift or the value overflows a long.
            return value.movePointRight(SCALE).longValueExact();
        } catch (ArithmeticException e) {
            // Finer than the set's smallest step, or too long: no stack makes it.
            return -1L;
        }
    }

    public static String format(long units) {
        // 100500 prints as 1.005 and 2500000 as 25, with no exponent and no trailing zeros.
        return BigDecimal.valueOf(units, SCALE).stripTrailingZeros().toPlainString();
    }
}
