package JAVARuntime;

import app.font.LoadedFont;

/**
 * A 2D text queued for one frame with TextRenderer.addText: the text, its font, its box on the
 * screen (top-left origin, pixels), colour, scale, rotation, layer and alignment in the box.
 */
public class GUIText {
    /**
     * Where the text sits in its box. The names are shared with STextAlignment and converted by
     * name.
     */
    public enum Alignment {
        TopLeft,
        TopCenter,
        TopRight,
        MiddleLeft,
        MiddleCenter,
        MiddleRight,
        BottomLeft,
        BottomCenter,
        BottomRight
    }

    public String text;
    public LoadedFont font;
    public int x, y, width, height, layer;
    public float scale = 1.0f;
    public Color color = new Color(255, 255, 255);
    public Quaternion rotation;
    public Alignment alignment = Alignment.TopLeft;

    public String getText() {
        return text;
    }

    public LoadedFont getFont() {
        return font;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLayer() {
        return layer;
    }

    public float getScale() {
        return scale;
    }

    public Color getColor() {
        return color;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
