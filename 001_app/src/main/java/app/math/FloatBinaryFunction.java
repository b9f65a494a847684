package app.math;

/**
 * Functional interface representing a function with two float parameters and one float
 * return value.
 */
public interface FloatBinaryFunction {
    /**
     * RadialSampler calls this once per sample point, centre included.
     */
    float apply(float a, float b);
}
