package math;

/**
 * The engine's number helpers.
 */
public class MathUtil {
    /**
     * Parses an integer; text that is not one gives 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static float roundTo(float value, int places) {
        float scale = (float) java.lang.Math.pow(10, places);
        return java.lang.Math.round(value * scale) / scale;
    }

    /**
     * Removes the noise of double trigonometry: the value rounded to 6 decimal places.
     */
    public static float snap(double value) {
        return (float) (java.lang.Math.round(value * 1_000_000d) / 1_000_000d);
    }

    /**
     * The middle one of the three values: a value clamped between two bounds, whichever order the
     * callers give them in (clamp(value, min, max) or clamp(min, value, max)).
     */
    public static float clamp(float a, float b, float c) {
        return java.lang.Math.max(java.lang.Math.min(a, b), java.lang.Math.min(java.lang.Math.max(a, b), c));
    }

    /**
     * Integer form of clamp: the middle one of the three values.
     */
    public static int clamp(int a, int b, int c) {
        return java.lang.Math.max(java.lang.Math.min(a, b), java.lang.Math.min(java.lang.Math.max(a, b), c));
    }

    /**
     * The value brought into 0..1, for coordinates of the unit square.
     */
    public static float toUnitRange(float value) {
        return clamp01(value);
    }

    /**
     * value rounded up to the next multiple of alignment (a positive step): align(2, 107) = 108.
     */
    public static int align(int alignment, int value) {
        return ((value + alignment - 1) / alignment) * alignment;
    }

    /**
     * Rounds half up to the nearest whole number.
     */
    public static int round(float value) {
        return java.lang.Math.round(value);
    }

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static float interpolate(float from, float to, float t) {
        return lerp(from, to, t);
    }

    /**
     * Moves current toward target by at most maxDelta, without passing it.
     */
    public static float moveTowards(float current, float target, float maxDelta) {
        if (java.lang.Math.abs(target - current) <= maxDelta) return target;
        return current + java.lang.Math.signum(target - current) * maxDelta;
    }

    /**
     * base raised to a non-negative whole exponent.
     */
    public static int pow(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) result *= base;
        return result;
    }

    public static float abs(float value) {
        return java.lang.Math.abs(value);
    }

    /**
     * The direction of (x, y) in degrees, counter-clockwise from +x, in 0..360: (0, 1) gives 90.
     */
    public static float angleOf(float x, float y) {
        float degrees = (float) java.lang.Math.toDegrees(java.lang.Math.atan2(y, x));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    public static int max(int a, int b) {
        return java.lang.Math.max(a, b);
    }

    public static float max(float a, float b) {
        return java.lang.Math.max(a, b);
    }

    public static float sqrt(float value) {
        return (float) java.lang.Math.sqrt(value);
    }

    public static float sin(float radians) {
        return (float) java.lang.Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) java.lang.Math.cos(radians);
    }

    public static float ceil(float value) {
        return (float) java.lang.Math.ceil(value);
    }

    public static float maxFloat(float a, float b) {
        return java.lang.Math.max(a, b);
    }

    public static float minFloat(float a, float b) {
        return java.lang.Math.min(a, b);
    }

    public static double square(double value) {
        return value * value;
    }

    public static int min(int a, int b) {
        return java.lang.Math.min(a, b);
    }

    public static float floor(float value) {
        return (float) java.lang.Math.floor(value);
    }

    /**
     * Density-independent pixels to whole screen pixels for the context's display.
     */
    public static int dpToPx(float dp, android.content.Context context) {
        return java.lang.Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float clamp01(float value) {
        return java.lang.Math.max(0f, java.lang.Math.min(value, 1f));
    }

    /**
     * An index kept at 0 or above: a negative index becomes 0.
     */
    public static int clampIndex(int index) {
        return java.lang.Math.max(0, index);
    }

    public static int clampInt(int min, int value, int max) {
        return java.lang.Math.max(min, java.lang.Math.min(value, max));
    }

    public static float clampFloat(float min, float value, float max) {
        return java.lang.Math.max(min, java.lang.Math.min(value, max));
    }

    /**
     * Parses a decimal number; text that is not one throws NumberFormatException.
     */
    public static float parseNumber(String text) {
        return Float.parseFloat(text.trim());
    }

    /**
     * The same angle in radians, brought into [-pi, pi).
     */
    public static double convertAngle(double radians) {
        double turn = 2 * java.lang.Math.PI;
        return radians - turn * java.lang.Math.floor((radians + java.lang.Math.PI) / turn);
    }

    /**
     * Density-independent pixels to screen pixels with the app's display density, rounded to the
     * nearest pixel: 20 dip at density 3 give 60.
     */
    public static int dipToPixels(int dip) {
        float density = host.EngineHost.getContext().getResources().getDisplayMetrics().density;
        return java.lang.Math.round(dip * density);
    }

    /**
     * One vector per three ints of the buffer (a triangle's indices), in order.
     */
    public static java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector3> intsToVector3List(com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer buffer) {
        java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector3> list = new java.util.ArrayList<>();
        for (int i = 0; i + 2 < buffer.size(); i += 3) {
            list.add(new com.evnerio.granny7.Engines.Engine.Vector.Vector3(buffer.get(i), buffer.get(i + 1), buffer.get(i + 2)));
        }
        return list;
    }

    /**
     * One vector per three floats of the buffer, in order.
     */
    public static java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector3> floatsToVector3List(com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector3> list = new java.util.ArrayList<>();
        for (int i = 0; i + 2 < buffer.size(); i += 3) {
            list.add(new com.evnerio.granny7.Engines.Engine.Vector.Vector3(buffer.get(i), buffer.get(i + 1), buffer.get(i + 2)));
        }
        return list;
    }

    /**
     * One vector per two floats of the buffer, in order.
     */
    public static java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector2> floatsToVector2List(com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        java.util.ArrayList<com.evnerio.granny7.Engines.Engine.Vector.Vector2> list = new java.util.ArrayList<>();
        for (int i = 0; i + 1 < buffer.size(); i += 2) {
            list.add(new com.evnerio.granny7.Engines.Engine.Vector.Vector2(buffer.get(i), buffer.get(i + 1)));
        }
        return list;
    }
}
