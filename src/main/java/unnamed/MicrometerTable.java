/*
 * Holds a fixed table of thread entries, smallest first, with two lookups: computeStep gives the
 * diameter measured over the flanks, and findEntry finds an entry by pitch.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * ISO metric coarse threads for the thread micrometer.
 */
public final class MicrometerTable {
    /**
     * Arrays.asList gives a fixed-size list, so entries can't be added or removed.
     */
    public static final List<MicrometerState> ENTRIES = Arrays.asList(
            new MicrometerState(3.0f, 0.5f), new MicrometerState(4.0f, 0.7f), new MicrometerState(5.0f, 0.8f),
            new MicrometerState(6.0f, 1.0f), new MicrometerState(8.0f, 1.25f), new MicrometerState(10.0f, 1.5f),
            new MicrometerState(12.0f, 1.75f), new MicrometerState(14.0f, 2.0f), new MicrometerState(16.0f, 2.0f),
            new MicrometerState(18.0f, 2.5f), new MicrometerState(20.0f, 2.5f), new MicrometerState(22.0f, 2.5f),
            new MicrometerState(24.0f, 3.0f), new MicrometerState(27.0f, 3.0f), new MicrometerState(30.0f, 3.5f));

    private MicrometerTable() {
    }

    /**
     * Pitch diameter measured over the flanks: d − 0.375·P / tan(angle/2), which is d − 0.649519·P
     * for a 60° thread. 10 × 1.5 gives 9.0257.
     */
    public static float computeStep(float diameter, float pitch, int angleDegrees) {
        // The half angle is taken as a double before conversion, so an odd angle such as 55 gives
        // 27.5°.
        return diameter - 0.375f * pitch / (float) Math.tan(Math.toRadians(angleDegrees / 2.0));
    }

    // The first entry with this pitch.
    public static MicrometerState findEntry(float pitch) {
        // Compares floats exactly, so the pitch must equal a table value. A pitch of 2.0 returns
        // the 14 mm entry, not the 16 mm one, and 0.75 returns null.
        for (MicrometerState entry : ENTRIES) {
            if (entry.pitch == pitch) {
                return entry;
            }
        }
        return null;
    }
}
