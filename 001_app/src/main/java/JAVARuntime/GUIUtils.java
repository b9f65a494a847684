package JAVARuntime;

import app.scene.SceneNode;

/**
 * Helpers for script UI touch handling.
 */
public class GUIUtils {
    /**
     * Which touches a pick accepts.
     */
    public enum TouchFilter {
        /**
         * Only fingers that went down this frame.
         */
        Down
    }

    /**
     * True when the touch passes the filter.
     */
    public static boolean applyFilter(SceneNode node, TouchFilter filter) {
        switch (filter) {
            case Down:
                return node.isTouchable();
        }
        return false;
    }
}
