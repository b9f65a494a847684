package app.util;

/**
 * What the device offers the engine.
 */
public class Browser {
    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
