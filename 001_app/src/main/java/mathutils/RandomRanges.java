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

    /**
     * Writes into out a point spread evenly through the shell between inner and outer radius
     * around the origin (inner 0 fills the ball, inner equal to outer keeps it on the surface),
     * and returns out.
     */
    public static com.evnerio.granny7.Engines.Engine.Vector.Vector3 insideShell(float outer, float inner,
            com.evnerio.granny7.Engines.Engine.Vector.Vector3 out) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Uniform direction: z uniform in -1..1 and an angle around it.
        float z = random.nextFloat() * 2f - 1f;
        double angle = random.nextDouble() * Math.PI * 2;
        float ring = (float) Math.sqrt(Math.max(0f, 1f - z * z));
        // Uniform in volume: the cube of the radius is uniform between the two cubes.
        double inner3 = (double) inner * inner * inner;
        double outer3 = (double) outer * outer * outer;
        float r = (float) Math.cbrt(inner3 + random.nextDouble() * (outer3 - inner3));
        out.set((float) (ring * Math.cos(angle)) * r, (float) (ring * Math.sin(angle)) * r, z * r);
        return out;
    }
}
