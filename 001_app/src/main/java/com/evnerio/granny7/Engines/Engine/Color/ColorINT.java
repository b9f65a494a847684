/*
 * Holds one colour as a packed Android ARGB int in intColor, with conversions between that int,
 * 0..255 integer channels and 0..1 float channels. Each setter rebuilds the whole int from the
 * channel it changes plus the others read back from intColor, so channels keep 8-bit precision and
 * float writes are truncated. Blend, lerp and multiply read the float channels, combine them, and
 * write back through setARGBNormalized, which clamps each result to 0..1. Hex, JSON and text
 * output all read that same int.
 */
package com.evnerio.granny7.Engines.Engine.Color;

import JAVARuntime.Color;

import androidx.annotation.NonNull;

import assets.AssetLoader;

import com.google.gson.JsonSyntaxException;

import inspector.Inspectable;

import java.io.Serializable;

import math.MathUtil;

import mathutils.RandomRanges;

public class ColorINT implements Serializable {
    /**
     * All three shared constants start as opaque white from the no-argument constructor; black(),
     * white() and transparent() overwrite the shared instance on each call and return it, so every
     * holder of that object sees any later change made through it.
     */
    public static final ColorINT WHITE = new ColorINT();
    public static final ColorINT BLACK = new ColorINT();
    public static final ColorINT TRANSPARENT = new ColorINT();
    /**
     * Built lazily by getRuntimeColor and kept; clone and copyFrom do not carry it over.
     */
    public Color runtimeColor;
    @Inspectable
    public int intColor;

    public ColorINT() {
        // Opaque white is the default here; the String constructor does not run this, so a failed
        // parse there leaves intColor at 0, which is fully transparent black.
        this.intColor = android.graphics.Color.WHITE;
    }

    public ColorINT(float red, float green, float blue) {
        // The float constructors do not clamp, unlike the set...Normalized methods, and the cast
        // truncates, so 0.5 becomes 127 rather than 128.
        this.intColor = android.graphics.Color.argb(255, (int) (255 * red), (int) (255 * green), (int) (255 * blue));
    }

    public ColorINT(float alpha, float red, float green, float blue) {
        this.intColor = android.graphics.Color.argb((int) (255 * alpha), (int) (255 * red), (int) (255 * green), (int) (255 * blue));
    }

    public ColorINT(int intColor) {
        this.intColor = intColor;
    }

    /**
     * One gray level is used for all three colour channels, e.g. (128, 200) gives 0x80C8C8C8.
     */
    public ColorINT(int alpha, int gray) {
        this.intColor = android.graphics.Color.argb(alpha, gray, gray, gray);
    }

    public ColorINT(int red, int green, int blue) {
        this.intColor = android.graphics.Color.argb(255, red, green, blue);
    }

    public ColorINT(int alpha, int red, int green, int blue) {
        this.intColor = android.graphics.Color.argb(alpha, red, green, blue);
    }

    public ColorINT(String hexString) {
        parseHex(hexString);
    }

    public static ColorINT copy(ColorINT x) {
        return x != null ? x.clone() : null;
    }

    /**
     * Takes three numbers split by '/' or spaces, e.g. "1 0.5 0" becomes "1/0.5/0"; any other part
     * count gives null, so a double space ("1//0.5/0", four parts) fails too, and a parse
     * exception is printed and also gives null.
     */
    public static ColorINT fromRatioString(String ratioString) {
        try {
            if (ratioString == null || ratioString.isEmpty()) return null;
            ratioString = ratioString.replace(" ", "/");
            ratioString = ratioString.replace(' ', '/');
            String[] arr = ratioString.split("/");
            if (arr.length != 3) return null;
            return new ColorINT(MathUtil.parseNumber(arr[0]), MathUtil.parseNumber(arr[1]), MathUtil.parseNumber(arr[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ColorINT randomColor() {
        // Alpha is always 255; only the colour channels are random.
        return new ColorINT(RandomRanges.range(0.0f, 1.0f), RandomRanges.range(0.0f, 1.0f), RandomRanges.range(0.0f, 1.0f));
    }

    /**
     * Only JsonSyntaxException is caught and turned into null; other exceptions reach the caller.
     */
    public static ColorINT fromJson(String json) {
        try {
            return AssetLoader.getGson().fromJson(json, ColorINT.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ColorINT black() {
        BLACK.setARGBNormalized(1.0f, 0.0f, 0.0f, 0.0f);
        return BLACK;
    }

    public static ColorINT white() {
        WHITE.setARGBNormalized(1.0f, 1.0f, 1.0f, 1.0f);
        return WHITE;
    }

    public static ColorINT transparent() {
        TRANSPARENT.setARGBNormalized(0.0f, 0.0f, 0.0f, 0.0f);
        return TRANSPARENT;
    }

    public void setAlphaNormalized(float alpha) {
        // Clamped to 0..1 and then truncated, so 1.0 gives 255 and 0.999 gives 254; the other
        // three channels are read back unchanged.
        this.intColor = android.graphics.Color.argb((int) (255 * MathUtil.clamp01(alpha)), this.getRed(), this.getGreen(), this.getBlue());
    }

    public void setRedNormalized(float red) {
        red = MathUtil.clamp01(red);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), (int) (255 * red), this.getGreen(), this.getBlue());
    }

    public void setGreenNormalized(float green) {
        green = MathUtil.clamp01(green);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), this.getRed(), (int) (255 * green), this.getBlue());
    }

    public void setBlueNormalized(float blue) {
        blue = MathUtil.clamp01(blue);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), this.getRed(), this.getGreen(), (int) (255 * blue));
    }

    public void setARGBNormalized(float alpha, float red, float green, float blue) {
        alpha = MathUtil.clamp01(alpha);
        red = MathUtil.clamp01(red);
        green = MathUtil.clamp01(green);
        blue = MathUtil.clamp01(blue);

        this.intColor = android.graphics.Color.argb((int) (alpha * 255), (int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    public void setRGBNormalized(float red, float green, float blue) {
        red = MathUtil.clamp01(red);
        green = MathUtil.clamp01(green);
        blue = MathUtil.clamp01(blue);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), (int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    /**
     * Same result as setARGBNormalized, with the arguments in red, green, blue, alpha order.
     */
    public void setRGBANormalized(float red, float green, float blue, float alpha) {
        red = MathUtil.clamp01(red);
        green = MathUtil.clamp01(green);
        blue = MathUtil.clamp01(blue);
        alpha = MathUtil.clamp01(alpha);
        this.intColor = android.graphics.Color.argb((int) (alpha * 255), (int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    public void blendTowardInPlace(ColorINT other, float t) {
        // A zero step skips the write entirely; any other t moves each of the four float channels
        // toward other's via MathUtil.moveTowards, and setARGBNormalized clamps and truncates the
        // results.
        if (t != 0.0f)
            this.setARGBNormalized(MathUtil.moveTowards(this.getAlphaFloat(), other.getAlphaFloat(), t), MathUtil.moveTowards(this.getRedFloat(), other.getRedFloat(), t), MathUtil.moveTowards(this.getGreenFloat(), other.getGreenFloat(), t), MathUtil.moveTowards(this.getBlueFloat(), other.getBlueFloat(), t));
    }

    public ColorINT blendTowardCopy(ColorINT other, float t) {
        // The copy variants always return a new object, even when t is zero, so the caller can
        // change the result without touching this colour.
        if (t != 0.0f) {
            ColorINT x = new ColorINT();
            x.copyFrom(this);
            x.blendTowardInPlace(other, t);
            return x;
        }
        return this.clone();
    }

    /**
     * Same as blendTowardInPlace, with the target given as four 0..1 floats in red, green, blue,
     * alpha order.
     */
    public void blendChannelsInPlace(float red, float green, float blue, float alpha, float t) {
        if (t != 0.0f)
            this.setARGBNormalized(MathUtil.moveTowards(this.getAlphaFloat(), alpha, t), MathUtil.moveTowards(this.getRedFloat(), red, t), MathUtil.moveTowards(this.getGreenFloat(), green, t), MathUtil.moveTowards(this.getBlueFloat(), blue, t));
    }

    public ColorINT blendChannelsCopy(float red, float green, float blue, float alpha, float t) {
        if (t != 0.0f) {
            ColorINT x = new ColorINT();
            x.copyFrom(this);
            x.blendChannelsInPlace(red, green, blue, alpha, t);
            return x;
        }
        return this.clone();
    }

    public void lerpTowardInPlace(ColorINT other, float t) {
        t = MathUtil.clampFloat(0.0f, t, 1.0f);
        this.setARGBNormalized(MathUtil.lerp(this.getAlphaFloat(), other.getAlphaFloat(), t), MathUtil.lerp(this.getRedFloat(), other.getRedFloat(), t), MathUtil.lerp(this.getGreenFloat(), other.getGreenFloat(), t), MathUtil.lerp(this.getBlueFloat(), other.getBlueFloat(), t));
    }

    public ColorINT lerpTowardCopy(ColorINT other, float t) {
        ColorINT x = new ColorINT();
        x.copyFrom(this);
        t = MathUtil.clampFloat(0.0f, t, 1.0f);
        x.copyFrom(this);
        x.lerpTowardInPlace(other, t);
        return x;
    }

    public void lerpChannelsInPlace(float red, float green, float blue, float alpha, float t) {
        t = MathUtil.clampFloat(0.0f, t, 1.0f);
        this.setARGBNormalized(MathUtil.lerp(this.getAlphaFloat() , alpha  , t), MathUtil.lerp(this.getRedFloat()   , red   , t), MathUtil.lerp(this.getGreenFloat() , green   , t), MathUtil.lerp(this.getBlueFloat() , blue  , t));
    }

    public ColorINT lerpChannelsCopy(float red, float green, float blue, float alpha, float t) {
        ColorINT x = new ColorINT();
        x.copyFrom(this);
        t = MathUtil.clampFloat(0.0f, t, 1.0f);
        x.copyFrom(this);
        x.lerpChannelsInPlace(red, green, blue, alpha, t);
        return x;
    }

    public void multiplyInPlace(ColorINT other) {
        // Each output channel is this channel times other's as 0..1 floats, so a 0 channel on
        // either side gives 0 and the product never exceeds either input.
        this.setARGBNormalized(this.getAlphaFloat() * other.getAlphaFloat(), this.getRedFloat() * other.getRedFloat(), this.getGreenFloat() * other.getGreenFloat(), this.getBlueFloat() * other.getBlueFloat());
    }

    public void setChannelINT(float value, int channel) {
        // Index 0 is red, 1 green, 2 blue, 3 alpha; any other index changes nothing.
        switch (channel) {
            case 0:
                this.setRedNormalized(value);
                break;
            case 1:
                this.setGreenNormalized(value);
                break;
            case 2:
                this.setBlueNormalized(value);
                break;
            case 3:
                this.setAlphaNormalized(value);
                break;
        }
    }

    public int getAlpha() {
        return android.graphics.Color.alpha(this.intColor);
    }

    public void setAlpha(int alpha) {
        // The int setters clamp to 0..255 before packing, so 300 is stored as 255 and -5 as 0.
        this.intColor = android.graphics.Color.argb(MathUtil.clampInt(0, alpha, 255), this.getRed(), this.getGreen(), this.getBlue());
    }

    public void setARGB(int alpha, int red, int green, int blue) {
        red = MathUtil.clampInt(0, red, 255);
        green = MathUtil.clampInt(0, green, 255);
        blue = MathUtil.clampInt(0, blue, 255);
        alpha = MathUtil.clampInt(0, alpha, 255);
        this.intColor = android.graphics.Color.argb(alpha, red, green, blue);
    }

    public void setRGB(int red, int green, int blue) {
        red = MathUtil.clampInt(0, red, 255);
        green = MathUtil.clampInt(0, green, 255);
        blue = MathUtil.clampInt(0, blue, 255);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), red, green, blue);
    }

    public int getRed() {
        return android.graphics.Color.red(this.intColor);
    }

    public void setRed(int red) {
        red = MathUtil.clampInt(0, red, 255);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), red, this.getGreen(), this.getBlue());
    }

    public int getGreen() {
        return android.graphics.Color.green(this.intColor);
    }

    public void setGreen(int green) {
        green = MathUtil.clampInt(0, green, 255);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), this.getRed(), green, this.getBlue());
    }

    public int getBlue() {
        return android.graphics.Color.blue(this.intColor);
    }

    public void setBlue(int blue) {
        blue = MathUtil.clampInt(0, blue, 255);
        this.intColor = android.graphics.Color.argb(this.getAlpha(), this.getRed(), this.getGreen(), blue);
    }

    public float getAlphaFloat() {
        // The float getters divide by 255, so 128 reads as about 0.502 and every value lies in
        // 0..1.
        return this.getAlpha() / 255.0f;
    }

    public float getRedFloat() {
        return this.getRed() / 255.0f;
    }

    public float getGreenFloat() {
        return this.getGreen() / 255.0f;
    }

    public float getBlueFloat() {
        return this.getBlue() / 255.0f;
    }

    /**
     * Relative luminance of the colour (Rec. 709 weights on the 0..1 channels), alpha ignored.
     */
    public float luminance() {
        return 0.2126f * getRedFloat() + 0.7152f * getGreenFloat() + 0.0722f * getBlueFloat();
    }

    /**
     * With rgbOnly false, Integer.toHexString gives lowercase digits without leading zeros, so
     * 0x0A00FF00 becomes "a00ff00" with seven digits; with rgbOnly true alpha is masked off and
     * the colour bytes are zero-padded to six uppercase digits, e.g. "00FF00".
     */
    public String formatHex(boolean rgbOnly, boolean hashOption) {
        String hexValue;
        if (!rgbOnly) {
            hexValue = Integer.toHexString(this.intColor);
            if (hashOption) return "#" + hexValue;
            return hexValue;

        } else {
            hexValue = String.format("%06X", 0xFFFFFF & this.intColor);
        }
        // In the RGB-only form the '#' is added when hashOption is true
        if (hashOption) hexValue = "#" + hexValue;
        return hexValue;
    }

    /**
     * Gives the same strings as formatHex(rgbOnly, true).
     */
    public String toHexWithPrefix(boolean rgbOnly) {
        if (rgbOnly) {
            return String.format("#%06X", (0xFFFFFF & this.intColor));
        } else {
            return "#" + Integer.toHexString(this.intColor);
        }
    }

    /**
     * Same as toHexWithPrefix(false): lowercase, alpha included, leading zeros dropped.
     */
    public String toHex() {
        return "#" + Integer.toHexString(this.intColor);
    }

    /**
     * Produces text such as "( 255 , 0 , 128 , 64 )" in alpha, red, green, blue order; a width of
     * one never pads these strings, which always have at least one character.
     */
    public String getArgbNonFixedSize() {
        String a = this.getAlpha() + "";
        String r = this.getRed() + "";
        String g = this.getGreen() + "";
        String b = this.getBlue() + "";

        a = String.format("%1s", a);
        r = String.format("%1s", r);
        g = String.format("%1s", g);
        b = String.format("%1s", b);

        return "( " + a + " , " + r + " , " + g + " , " + b + " )";
    }

    public String getArgb() {
        String a = this.getAlpha() + "";
        String r = this.getRed() + "";
        String g = this.getGreen() + "";
        String b = this.getBlue() + "";

        return "(" + a + ", " + r + ", " + g + ", " + b + ")";
    }

    public String getRGB() {
        String r = this.getRed() + "";
        String g = this.getGreen() + "";
        String b = this.getBlue() + "";

        return "( " + r + " , " + g + " , " + b + " )";
    }

    /**
     * Four 0..1 floats in alpha, red, green, blue order.
     */
    public String getFRGB() {
        String a = this.getAlphaFloat() + "";
        String r = this.getRedFloat() + "";
        String g = this.getGreenFloat() + "";
        String b = this.getBlueFloat() + "";

        return "( " + a + " , " + r + " , " + g + " , " + b + " )";
    }

    public String getRGFB() {
        String r = this.getRedFloat() + "";
        String g = this.getGreenFloat() + "";
        String b = this.getBlueFloat() + "";

        return "( " + r + " , " + g + " , " + b + " )";
    }

    public Color getRuntimeColor() {
        // Built from this colour on the first call and then reused; after setRuntimeColor(null)
        // the next call builds a new one.
        if (runtimeColor == null) runtimeColor = new Color(this);
        return runtimeColor;
    }

    public void setRuntimeColor(Color runtimeColor) {
        this.runtimeColor = runtimeColor;
    }

    @NonNull
    @Override
    public String toString() {
        String r = this.getRedFloat() + "";
        String g = this.getGreenFloat() + "";
        String b = this.getBlueFloat() + "";
        String a = this.getAlphaFloat() + "";

        // Alpha comes first, as 0..1 floats, e.g. opaque white prints "(1.0, 1.0, 1.0, 1.0)".
        return "(" + a + ", " + r + ", " + g + ", " + b + ")";
    }

    public String toJson() {
        return AssetLoader.getGson().toJson(this);
    }

    @Override
    public ColorINT clone() {
        // Only intColor is copied; the clone starts with no runtime colour.
        return new ColorINT(intColor);
    }

    public void copyFrom(ColorINT x) {
        // x must be non-null; only the packed colour is taken.
        this.intColor = x.intColor;
    }

    public void setIntColor(int intColor) {
        this.intColor = intColor;
    }

    public void parseHex(String hexString) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; any exception,
            // including one for an unknown format, is printed and leaves intColor as it was.
            this.intColor = android.graphics.Color.parseColor(hexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFullWhite() {
        this.setARGBNormalized(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void randomize() {

        // Alpha is kept; only red, green and blue get new random values.
        this.setRGBNormalized(RandomRanges.range(0.0f, 1.0f), RandomRanges.range(0.0f, 1.0f), RandomRanges.range(0.0f, 1.0f));
    }
}
