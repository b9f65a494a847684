package input;

import app.touch.PointerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI's touch routing: the handlers that take touches from the layer system (rect entries in
 * LayerSystem mode). Each frame the pointers are offered to them, highest order first.
 */
public class InputSystem {
    private final List<PointerHandler> handlers = new ArrayList<>();

    /**
     * The registered handlers; callers add and remove themselves.
     */
    public List<PointerHandler> getHandler() {
        return handlers;
    }
}
