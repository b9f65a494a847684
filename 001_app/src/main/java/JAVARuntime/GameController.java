package JAVARuntime;

import core.AssetRoot;
import render.RenderStats;

/**
 * The game as a whole, for scripts.
 */
public final class GameController {
    /**
     * Ends the game at the start of the next frame.
     */
    public static void quit() {
        RenderStats.post(AssetRoot::quit);
    }
}
