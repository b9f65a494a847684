package random;

/**
 * A source of uniform random numbers for FilterItem.
 */
public interface RandomSource {
    /**
     * A value from 0 (inclusive) to 1 (exclusive).
     */
    double nextDouble();
}
