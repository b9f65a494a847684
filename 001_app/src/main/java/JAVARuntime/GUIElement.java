package JAVARuntime;

import app.geometry2.NormalizedRect;

/**
 * Something drawn on the screen for one frame by the GUI pass. Elements are drawn in layer order,
 * lower layers first.
 */
public abstract class GUIElement {
    public int layer;

    public int getLayer() {
        return layer;
    }

    /**
     * Draws the element with the GUI quad program, which the renderer has bound. rect, when not
     * null, is the normalized area of the screen the element is placed in.
     */
    public abstract void drawRender(NormalizedRect rect);
}
