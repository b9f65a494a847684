package util;

/**
 * Rounding of the maths helpers (NaturalRanking's tie ranks).
 */
public class Time {
    public static long round(double value) {
        return Math.round(value);
    }
}
