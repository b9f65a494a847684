package display;

import app.geometry2.NormalizedRect;

/**
 * A drawing area of the screen: its rectangle in normalized screen coordinates (0..1, y down).
 * The whole screen until set otherwise.
 */
public class Display {
    public final NormalizedRect rect = new NormalizedRect();

    /**
     * False while the area is hidden; nothing is drawn or touched on it then.
     */
    public boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public NormalizedRect getRect() {
        return rect;
    }
}
