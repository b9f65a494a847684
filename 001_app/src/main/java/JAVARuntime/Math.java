package JAVARuntime;

/**
 * Maths for scripts. Angles are in degrees; "in seconds" and "by second" scale by the frame's
 * scaled delta time.
 */
public final class Math {
    /**
     * The scaled frame delta: a value added each frame times this grows by one per second.
     */
    public static float bySecond() {
        return Time.deltaTime();
    }

    public static float clamp(float min, float value, float max) {
        return java.lang.Math.max(min, java.lang.Math.min(value, max));
    }

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Moves from toward to at the given rate per second.
     */
    public static float lerpInSeconds(float from, float to, float speed) {
        return lerp(from, to, clamp(0, speed * bySecond(), 1));
    }

    /**
     * The largest whole number not above value.
     */
    public static float floor(float value) {
        return (float) java.lang.Math.floor(value);
    }

    public static float negative(float value) {
        return -value;
    }

    public static float sin(float degrees) {
        return (float) java.lang.Math.sin(java.lang.Math.toRadians(degrees));
    }

    public static float cos(float degrees) {
        return (float) java.lang.Math.cos(java.lang.Math.toRadians(degrees));
    }
}
