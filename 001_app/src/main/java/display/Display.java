package display;

import app.geometry2.NormalizedRect;

/**
 * A drawing area of the screen: its rectangle in normalized screen coordinates (0..1, y down).
 * The whole screen until set otherwise.
 */
public class Display {
    public final NormalizedRect rect = new NormalizedRect();

    public NormalizedRect getRect() {
        return rect;
    }
}
