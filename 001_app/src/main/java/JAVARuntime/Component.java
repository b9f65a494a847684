package JAVARuntime;

/**
 * Base of the game's Java scripts. The engine calls start once, then repeat every frame while the
 * script is enabled (disabledRepeat while it is not), posPhysics after each physics step and
 * onDestroy when it is removed.
 */
public class Component {
    public void start() {
    }

    public void repeat() {
    }

    public void disabledRepeat() {
    }

    public void posPhysics() {
    }

    public void onDestroy() {
    }
}
