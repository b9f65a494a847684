package input;

import app.touch.TouchDispatcher;

/**
 * The UI's touch routing: the handlers that take touches from the layer system (rect entries in
 * LayerSystem mode). Each frame the pointers are offered to them, highest order first.
 */
public class InputSystem {
    private final TouchDispatcher handler = new TouchDispatcher();

    /**
     * The dispatcher the handlers register with; the frame runs its update.
     */
    public TouchDispatcher getHandler() {
        return handler;
    }
}
