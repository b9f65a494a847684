package random;

import java.util.Random;

/**
 * Draws random values from a RandomSource (a new java.util.Random when none is given).
 */
public class FilterItem {
    public final RandomSource source;

    public FilterItem() {
        this(new Random()::nextDouble);
    }

    public FilterItem(RandomSource source) {
        this.source = source;
    }

    /**
     * A uniform value from lower to upper, both inclusive.
     */
    public long nextLong(long lower, long upper) {
        return lower + (long) Math.floor(source.nextDouble() * (upper - lower + 1));
    }
}
