package app.scene2;

/**
 * The running game's context: the current world is EngineState's.
 */
public class GameContext extends EngineState {
}
