package app.color;

import JAVARuntime.Point3;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Comparison and interpolation helpers for {@link ColorINT} against {@link Point3},
 * {@link Vector2} and {@link Vector3}.
 */
public class ColorUtil {

    public static boolean equalsPoint(ColorINT c, Point3 p) {
        if (c == null || p == null) {
            return false;
        }
        // Integer channels are compared exactly with the point's coordinates. Alpha is ignored.
        return c.getRed() == p.getX() &&
                c.getGreen() == p.getY() &&
                c.getBlue() == p.getZ();
    }

    public static boolean equalsColor(ColorINT c1, ColorINT c2) {
        if (c1 == null || c2 == null) {
            return false;
        }
        // The packed int is compared, so alpha must match too.
        return c1.intColor == c2.intColor;
    }

    public static boolean equalsVector2(ColorINT c, Vector2 p) {
        if (c == null || p == null) {
            return false;
        }
        // Exact float equality on red and green only. Blue and alpha are ignored.
        return c.getRedFloat() == p.x &&
                c.getGreenFloat() == p.y;
    }

    public static boolean equalsVector3(ColorINT c, Vector3 p) {
        if (c == null || p == null) {
            return false;
        }
        // Exact float equality on the three channels. Alpha is ignored.
        return c.getRedFloat() == p.getX() &&
                c.getGreenFloat() == p.getY() &&
                c.getBlueFloat() == p.getZ();
    }

    /**
     * Linear interpolation between colors c1 and c2 based on t. c1 will be
     * returned when t is 0 and c2 will be returned if t is 1.
     *
     * @param c1 The first color.
     * @param c2 The second color.
     * @param t  The value to interpolate between two numbers, normally 0 to 1.
     * @return a new color; a copy of the non-null one if either c1 or c2 is null
     */
    public static ColorINT lerp(final ColorINT c1, final ColorINT c2, final float t) {
        // Always allocates a new color. If both inputs are null, the result is a
        // default-constructed ColorINT.
        return lerpTo(c1, c2, t, new ColorINT());
    }

    /**
     * Linear interpolation between colors c1 and c2 based on t. c1 will be
     * returned when t is 0 and c2 will be returned if t is 1.
     *
     * @param c1  The first color.
     * @param c2  The second color.
     * @param t   The value to interpolate between two numbers, normally 0 to 1.
     * @param out The storage to use for the result.
     * @return out; holding a copy of the non-null one if either c1 or c2 is null,
     * unchanged if both are null
     */
    public static ColorINT lerpTo(final ColorINT c1, final ColorINT c2, final float t,
                                  final ColorINT out) {

        if (c1 != null && c2 != null) {

            // The cast truncates toward zero. Red 0 to 255 at t = 0.5 gives 127.5, which becomes
            // 127. A t outside 0..1 extrapolates, and nothing here clamps it.
            final int r = (int) (c1.getRed() + (c2.getRed() - c1.getRed()) * t);
            final int g = (int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * t);
            final int b = (int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * t);

            final int a = (int) (c1.getAlpha() + (c2.getAlpha() - c1.getAlpha()) * t);

            out.setARGB(a, r, g, b);

        } else if (c1 != null) {
            out.copyFrom(c1);
        } else if (c2 != null) {
            out.copyFrom(c2);
        }

        return out;
    }

    /**
     * Linear interpolation between colors c1 and c2 based on t, stored into c1.
     * Nothing changes if either color is null.
     *
     * @param c1 The first color, receives the result.
     * @param c2 The second color.
     * @param t  The value to interpolate between two numbers, normally 0 to 1.
     */
    public static void lerpSelf(final ColorINT c1, final ColorINT c2, final float t) {

        if (c1 != null && c2 != null) {

            final int r = (int) (c1.getRed() + (c2.getRed() - c1.getRed()) * t);
            final int g = (int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * t);
            final int b = (int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * t);

            final int a = (int) (c1.getAlpha() + (c2.getAlpha() - c1.getAlpha()) * t);

            // All four channels are computed from the old c1 before it is overwritten in one call.
            c1.setARGB(a, r, g, b);

        }
    }
}
