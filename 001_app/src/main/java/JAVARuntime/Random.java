package JAVARuntime;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers for scripts.
 */
public final class Random {
    /**
     * From min (inclusive) to max (exclusive); min when the range is empty.
     */
    public static int range(int min, int max) {
        return max <= min ? min : ThreadLocalRandom.current().nextInt(min, max);
    }

    public static float range(float min, float max) {
        return max <= min ? min : min + ThreadLocalRandom.current().nextFloat() * (max - min);
    }
}
