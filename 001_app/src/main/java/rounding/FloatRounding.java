package rounding;

/**
 * Rounds away the float noise that rotations and sums leave in a value.
 */
public class FloatRounding {
    /**
     * Rounds to 5 decimal places.
     */
    public static float round(float value) {
        return Math.round(value * 100000.0) / 100000.0f;
    }
}
