/*
 * Holds the state for drawing a string: font, text, scale, alignment, color, vertex and UV arrays,
 * an owner component, a mask rect and a dirty flag. The setters only store values; none of them
 * sets dirty or rebuilds vertices or uvs.
 */
package ui.widgets;

import JAVARuntime.GUIText;

import app.font.LoadedFont;
import render.scene.MaskRect;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

public class TextWidget extends WidgetBase {

    public float[] vertices;
    public float[] uvs;
    public Component owner;
    public LoadedFont font;
    public String text;
    /**
     * Defaults are scale 1 and top-left alignment. Text, font and textColor start null until set.
     */
    public float textScale = 1.0f;
    public GUIText.Alignment alignment = GUIText.Alignment.TopLeft;
    public final MaskRect layoutBuffer = new MaskRect();
    /**
     * Starts false and is changed by no method here.
     */
    public boolean dirty = false;
    public ColorINT textColor;

    public GUIText.Alignment getAlignment() {
        return alignment;
    }


    public ColorINT getTextColor() {
        return textColor;
    }


    public LoadedFont getFont() {
        return font;
    }

    public float getTextScale() {
        return textScale;
    }

    public String getText() {
        return text;
    }

    public void setAlignment(GUIText.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(ColorINT textColor) {
        this.textColor = textColor;
    }

    public void setFont(LoadedFont font) {
        this.font = font;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public void setText(String text) {
        this.text = text;
    }
}
