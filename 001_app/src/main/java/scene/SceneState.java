package scene;

/**
 * State of the scene held by the engine core (GameCore.sceneState).
 */
public class SceneState {
}
