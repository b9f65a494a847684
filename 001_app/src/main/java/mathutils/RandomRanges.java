package mathutils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values within ranges.
 */
public class RandomRanges {
    /**
     * A value from min (inclusive) to max (exclusive); min when the range is empty.
     */
    public static float range(float min, float max) {
        if (max <= min) return min;
        return min + ThreadLocalRandom.current().nextFloat() * (max - min);
    }

    /**
     * A whole number from min to max, both inclusive; min when the range is empty.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) return min;
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * A whole number from the whole int range, every value equally likely.
     */
    public static int nextInt() {
        return ThreadLocalRandom.current().nextInt();
    }

    /**
     * A value from min (inclusive) to max (exclusive), as range.
     */
    public static float randomBetween(float min, float max) {
        return range(min, max);
    }
}
