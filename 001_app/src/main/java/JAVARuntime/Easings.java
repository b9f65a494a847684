/*
 * Maps a progress value x, meant to run from 0 to 1, onto an eased value for interpolation, each
 * method being a pure static formula. In curves start slowly, Out curves generally mirror them as
 * 1 - In(1 - x), and InOut curves split at x = 0.5, running a double-speed In curve over the first
 * half and an Out curve over the second. Back and Elastic curves leave the 0..1 range briefly, and
 * nothing clamps x or the result.
 */
package JAVARuntime;

@ClassCategory(cat = "Math")
public final class Easings
{
    private static final float c1 = 1.70158f;

    /**
     * c2 = c1 * 1.525, used only by easeInOutBack.
     */
    private static final float c2 = 2.5949094f;

    /**
     * c3 = c1 + 1, which makes the Back cubics land exactly on 1: easeInBack(1) = 2.70158 -
     * 1.70158.
     */
    private static final float c3 = 2.70158f;

    /**
     * c4 = 2π/3, the angle factor of the one-sided Elastic curves.
     */
    private static final float c4 = 2.0943952f;

    /**
     * c5 = 2π/4.5, used only by easeInOutElastic.
     */
    private static final float c5 = 1.3962634f;

    private static final float d1 = 2.75f;

    /**
     * n1 equals d1 squared, so the first bounce arc n1 * x * x reaches exactly 1 at x = 1/d1.
     */
    private static final float n1 = 7.5625f;
    private Easings()
    {

    }
    @MethodArgs(args = "x")
    public static float easeInBack(float x)
    {
        // Dips below zero before rising: at x = 0.5 it gives 2.70158 * 0.125 - 1.70158 * 0.25 ≈
        // -0.0877.
        return c3 * x * x * x - c1 * x * x;
    }
    @MethodArgs(args = "x")
    public static float easeInBounce(float x)
    {
        // Mirrors the Out curve in both axes, so the bounces happen at the start instead of the
        // end.
        return 1 - easeOutBounce(1 - x);
    }
    @MethodArgs(args = "x")
    public static float easeInCirc(float x)
    {
        // Only defined for x within [-1, 1]; beyond that sqrt gets a negative argument and returns
        // NaN.
        return (float)(1 - java.lang.Math.sqrt(1 - java.lang.Math.pow(x, 2)));
    }
    @MethodArgs(args = "x")
    public static float easeInCubic(float x)
    {
        return x * x * x;
    }
    @MethodArgs(args = "x")
    public static float easeInElastic(float x)
    {
        // Both ends are pinned because at x = 0 the formula alone gives about -0.0005 instead of
        // 0.
        return (float)(x == 0 ? 0 : x == 1 ? 1 : -java.lang.Math.pow(2, 10 * x-10) * java.lang.Math.sin((x * 10-10.75) * c4));
    }
    @MethodArgs(args = "x")
    public static float easeInExpo(float x)
    {
        // x == 0 is special-cased because 2^-10 ≈ 0.001 is not zero.
        return (float)(x == 0 ? 0 : java.lang.Math.pow(2, 10 * x - 10));
    }
    @MethodArgs(args = "x")
    public static float easeInOutBack(float x)
    {
        return (float)(x < 0.5f
                ? (java.lang.Math.pow(2 * x, 2) * ((c2 + 1) * 2 * x - c2)) / 2
                : (java.lang.Math.pow(2 * x - 2, 2) * ((c2 + 1) * (x * 2 - 2) + c2) + 2) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutBounce(float x)
    {
        // Each half rescales x to 0..1; at x = 0.5 both branches give 0.5, so the halves join
        // without a jump.
        return x < 0.5f
                ? (1 - easeOutBounce(1 - 2 * x)) / 2
                : (1 + easeOutBounce(2 * x - 1)) / 2;
    }
    @MethodArgs(args = "x")
    public static float easeInOutCirc(float x)
    {
        return (float)(x < 0.5d
                ? (1 - java.lang.Math.sqrt(1 - java.lang.Math.pow(2 * x, 2))) / 2
                : (java.lang.Math.sqrt(1 - java.lang.Math.pow(-2 * x + 2, 2)) + 1) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutCubic(float x)
    {
        return (float)(x < 0.5d ? 4 * x * x * x : 1 - java.lang.Math.pow(-2 * x + 2, 3) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutElastic(float x)
    {
        // The first half is scaled by 2^(20x - 10), which grows toward the middle, and the second
        // by 2^(-20x + 10), which fades toward the end, so the swing is largest near x = 0.5.
        return x == 0 ? 0 : x == 1 ? 1 : (float)(x < 0.5d
                ? -(java.lang.Math.pow(2, 20 * x - 10) * java.lang.Math.sin((20 * x - 11.125) * c5)) / 2
                : (java.lang.Math.pow(2, -20 * x + 10) * java.lang.Math.sin((20 * x - 11.125) * c5)) / 2 + 1);
    }
    @MethodArgs(args = "x")
    public static float easeInOutExpo(float x)
    {
        // x == 1 is pinned because the second branch alone gives 1 - 2^-11 ≈ 0.9995.
        return x == 0 ? 0 : (float)(x == 1 ? 1 : x < 0.5d ? java.lang.Math.pow(2, 20 * x - 10) / 2
                : (2 - java.lang.Math.pow(2, -20 * x + 10)) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutQuad(float x)
    {
        // At x = 0.25 the first branch gives 2 * 0.0625 = 0.125; at x = 0.75 the second gives 1 -
        // 0.25 / 2 = 0.875, symmetric about the midpoint.
        return (float)(x < 0.5d ? 2 * x * x : 1 - java.lang.Math.pow(-2 * x + 2, 2) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutQuart(float x)
    {
        return (float)(x < 0.5d ? 8 * x * x * x * x : 1 - java.lang.Math.pow(-2 * x + 2, 4) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutQuint(float x)
    {
        return (float)(x < 0.5d ? 16 * x * x * x * x * x : 1 - java.lang.Math.pow(-2 * x + 2, 5) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInOutSine(float x)
    {
        return (float)(-(java.lang.Math.cos(java.lang.Math.PI * x) - 1) / 2);
    }
    @MethodArgs(args = "x")
    public static float easeInQuad(float x)
    {
        return x * x;
    }
    @MethodArgs(args = "x")
    public static float easeInQuart(float x)
    {
        return x * x * x * x;
    }
    @MethodArgs(args = "x")
    public static float easeInQuint(float x)
    {
        return x * x * x * x * x;
    }
    @MethodArgs(args = "x")
    public static float easeInSine(float x)
    {
        return (float)(1 - java.lang.Math.cos((x * java.lang.Math.PI) / 2));
    }
    @MethodArgs(args = "x")
    public static float easeOutBack(float x)
    {
        return (float)(1 + c3 * java.lang.Math.pow(x - 1, 3) + c1 * java.lang.Math.pow(x - 1, 2));
    }
    @MethodArgs(args = "x")
    public static float easeOutBounce(float x)
    {
        // Four parabolas share the factor n1: the first rises to 1 at x = 1/d1 ≈ 0.364, and each
        // later one dips to 0.75, 0.9375 or 0.984375 at the centre of its shorter segment. The
        // compound assignments shift the local x to that centre before squaring. Example: x = 0.5
        // falls in the second segment, x - 1.5/d1 ≈ -0.0455, giving 7.5625 * 0.00207 + 0.75 =
        // 0.765625.
        return x < 1 / d1 ? n1 * x * x
                : x < 2 / d1 ? (float)(n1 * (x -= 1.5/d1) * x + 0.75)
                : x < 2.5/d1 ? (float)(n1 * (x-= 2.25/d1) * x + 0.9375)
                : (float)(n1 * (x-= 2.625/d1) * x + 0.984375);
    }
    @MethodArgs(args = "x")
    public static float easeOutCirc(float x)
    {
        return (float)java.lang.Math.sqrt(1 - java.lang.Math.pow(x - 1, 2));
    }
    @MethodArgs(args = "x")
    public static float easeOutCubic(float x)
    {
        return (float)(1 - java.lang.Math.pow(1 - x, 3));
    }
    @MethodArgs(args = "x")
    public static float easeOutElastic(float x)
    {
        return (float)(x == 0 ? 0 : x == 1 ? 1 :  java.lang.Math.pow(2, -10 * x) * java.lang.Math.sin((x * 10 - 0.75) * c4) + 1);
    }
    @MethodArgs(args = "x")
    public static float easeOutExpo(float x)
    {
        // x == 1 is pinned because 1 - 2^-10 is about 0.999, not 1.
        return (float)(x == 1 ? 1 : 1 - java.lang.Math.pow(2, -10 * x));
    }
    @MethodArgs(args = "x")
    public static float easeOutQuad(float x)
    {
        return 1 - (1 - x) * (1 - x);
    }
    @MethodArgs(args = "x")
    public static float easeOutQuart(float x)
    {
        return (float)(1 - java.lang.Math.pow(1 - x, 4));
    }
    @MethodArgs(args = "x")
    public static float easeOutQuint(float x)
    {
        return (float)(1 - java.lang.Math.pow(1 - x, 5));
    }
    @MethodArgs(args = "x")
    public static float easeOutSine(float x)
    {
        return (float)java.lang.Math.sin((x * java.lang.Math.PI) / 2);
    }

}
