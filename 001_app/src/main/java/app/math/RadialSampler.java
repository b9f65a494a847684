package app.math;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import math.MathUtil;

/**
 * Utility class to average values across a region
 */
public class RadialSampler {
    public static final float TAU = 6.283185F;

    /**
     * Averages sampler over rings around (x, y). Both step counts must be positive. A
     * radialStepCount of 0 samples no ring and returns the centre sample.
     */
    public static float sampleAverage(float x, float y,
                                      float angularStepCount,
                                      float radialStepCount,
                                      float radius,
                                      boolean wrapCoordinates,
                                      FloatBinaryFunction sampler) {
        final float angularStepSize = TAU / angularStepCount; // in radians
        final float radialStepSize = 1f / radialStepCount; // multiplier on the radius
        // the centre sample is added to the sum and counted
        float sum = sampler.apply(x, y);
        float samples = 1f;

        Vector2 tempVec2 = localVector.get();
        for (float angle = 0f; angle < TAU; angle += angularStepSize) {
            // With 8 steps the multiplier runs 0.125, 0.25, ... 1.0. 0.125 is exact in binary, so
            // 1.0 is reached and included.
            for (float radialStep = radialStepSize; radialStep <= 1f; radialStep += radialStepSize) {
                tempVec2.set(0f, 0f);
                tempVec2.setAll(radius);

                tempVec2.scaleBy(radialStep); // radial step
                tempVec2.scaleBy(MathUtil.cos(angle), MathUtil.sin(angle)); // direction

                tempVec2.addInPlace(x, y); // center

                // Both coordinates are read before sampler runs, so a sampler that re-enters on
                // this thread cannot disturb this point.
                float sample = sampler.apply(
                                wrapCoord(wrapCoordinates, tempVec2.x),
                                wrapCoord(wrapCoordinates, tempVec2.y));
                sum += sample;

                samples += 1f;
            }
        }

        return sum / samples;
    }

    public static float sampleAverageWide(float x, float y, float radius, FloatBinaryFunction sampler) {
        return sampleAverage(x, y, 16, 8, radius, true, sampler);
    }

    public static float sampleAverageDefault(float x, float y, FloatBinaryFunction sampler) {
        // Radius 2 reaches beyond the unit square, so ring points wrap around it.
        return sampleAverage(x, y, 16, 8, 2, true, sampler);
    }

    /**
     * Example: 1.25 gives 0.25.
     */
    public static float wrapCoord(boolean wrapCoordinates, float coord) {
        if (!wrapCoordinates) {
            return MathUtil.clamp(0f, coord, 1f); // clamp to the edge
        }
        int intPart = (int)MathUtil.floor(coord);
        float localizedCoord = coord - intPart; // localize to 0 to 1
        if (!wrapCoordinates && localizedCoord < 0f) {
            localizedCoord += 1f;
        }
        return MathUtil.clamp(0f, localizedCoord, 1f); // ensure between 0 and 1
    }

    /**
     * One scratch vector per thread avoids allocating on each call and avoids sharing it between
     * threads.
     */
    public static final ThreadLocal<Vector2> localVector = new ThreadLocal<Vector2>() {
        @Override public Vector2 initialValue() {
            return new Vector2();
        }
    };
}
