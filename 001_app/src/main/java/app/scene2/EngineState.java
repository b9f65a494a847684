package app.scene2;

import com.evnerio.granny7.Engines.Engine.World.World;

/**
 * Holds the world the engine is running: set when a world is loaded, cleared when the game ends.
 */
public class EngineState {
    public static World currentWorld;
}
