package engine;

/**
 * Size of the GL surface (set by AssetRoot.surfaceChanged) and the activity's orientation.
 */
public class ScreenInfo {
    public enum Orientation {Portrait, Landscape}

    public static Orientation orientation = Orientation.Landscape;
    public static int width;
    public static int height;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
