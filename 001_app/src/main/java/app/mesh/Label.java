package app.mesh;

import app.font.LoadedFont;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

/**
 * A text drawn in the 3D world by LabelRenderer: its text, font, colour and scale, the model matrix
 * it is placed by, the offset of its far corner, and the component that owns it (the cameras that
 * may draw it are those that can render that component).
 */
public class Label {
    public Component component;
    public LoadedFont font;
    public CharSequence text;
    public float scale = 1f;
    public ColorINT color = new ColorINT();
    public float[] transform = new float[16];
    public float offsetX, offsetY;
}
