package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

/**
 * Script-side wrapper of the engine ColorINT: reads and writes go to the shared engine colour.
 */
public final class Color {
    public transient ColorINT instance;

    public Color(ColorINT instance) {
        this.instance = instance;
    }

    /**
     * Opaque white.
     */
    public Color() {
        this.instance = new ColorINT();
    }

    /**
     * An opaque colour from 0-1 channels.
     */
    public Color(float red, float green, float blue) {
        this.instance = new ColorINT(red, green, blue);
    }

    /**
     * An opaque colour from 0-255 channels.
     */
    public Color(int red, int green, int blue) {
        this.instance = new ColorINT(red, green, blue);
    }

    /**
     * Sets the packed ARGB value.
     */
    public void setInt(int color) {
        if (instance == null) instance = new ColorINT(color);
        else instance.intColor = color;
    }

    /**
     * Channels as 0-1 floats.
     */
    public float getFloatRed() {
        return instance.getRedFloat();
    }

    public float getFloatGreen() {
        return instance.getGreenFloat();
    }

    public float getFloatBlue() {
        return instance.getBlueFloat();
    }

    public float getFloatAlpha() {
        return instance.getAlphaFloat();
    }

    /**
     * Sets the alpha from 0-1, keeping the other channels.
     */
    public void setFloatAlpha(float alpha) {
        instance.setARGBNormalized(alpha, instance.getRedFloat(), instance.getGreenFloat(), instance.getBlueFloat());
    }

    /**
     * A new wrapper over a copy of the engine colour.
     */
    public Color copy() {
        return new Color(instance.clone());
    }
}
