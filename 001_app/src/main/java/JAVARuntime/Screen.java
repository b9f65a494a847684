package JAVARuntime;

import engine.ScreenInfo;

/**
 * Size of the game surface in pixels, for scripts.
 */
public final class Screen {
    private Screen() {
    }

    public static int getWidth() {
        return ScreenInfo.getWidth();
    }

    public static int getHeight() {
        return ScreenInfo.getHeight();
    }

    public static int height() {
        return ScreenInfo.getHeight();
    }
}
