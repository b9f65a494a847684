package JAVARuntime;

/**
 * A named key for scripts: down on the frame it went down, pressed while held.
 */
public final class Key {
    public transient com.evnerio.granny7.Engines.Input.VOS.Key instance;

    public Key(com.evnerio.granny7.Engines.Input.VOS.Key instance) {
        this.instance = instance;
    }

    public boolean isDown() {
        return instance.down;
    }

    public boolean isPressed() {
        return instance.pressed;
    }
}
