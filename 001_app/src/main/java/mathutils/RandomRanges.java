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
}
