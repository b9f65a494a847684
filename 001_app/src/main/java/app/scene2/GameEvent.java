package app.scene2;

/**
 * Something that happened in the engine, passed to the components that listen for it.
 */
public class GameEvent {
}
