package JAVARuntime;

import input.InputHandler;

/**
 * The player's input for scripts: named keys and screen touches.
 */
public final class Input {
    public static Key getKey(String name) {
        return new Key(InputHandler.getKey(name));
    }

    /**
     * The named axis (such as a joystick's), made at (0, 0) when no control has set it yet.
     */
    public static Axis getAxis(String name) {
        return InputHandler.getAxis(name).getRuntimeAxis();
    }

    public static Axis registerAxis(String name) {
        return getAxis(name);
    }

    /**
     * The finger with the given index on the screen, in the order they went down.
     */
    public static Touch getTouch(int index) {
        return new Touch(InputHandler.getTouch(index));
    }
}
