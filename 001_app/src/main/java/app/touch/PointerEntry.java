/*
 * Binds one pointer node, at a given pointer index, to the handler that accepted it, together with
 * a state whose only value is IsOver.
 */
package app.touch;

import app.scene.SceneNode;

public class PointerEntry {
    public PointerState state = PointerState.IsOver;
    public SceneNode node;
    /**
     * The pointer index given back to the handler's tryActivate.
     */
    public int index;
    public PointerHandler handler;

    public PointerEntry(SceneNode node, int index, PointerHandler handler, PointerState pointerState) {
        this.node = node;
        this.index = index;
        this.handler = handler;
        this.state = pointerState;
    }

    public PointerEntry(SceneNode node, int index, PointerHandler handler) {
        this(node, index, handler, PointerState.IsOver);
    }

    public enum PointerState {
        IsOver;

        /**
         * Builds a new array on each call, so callers may change it freely.
         */
        public static PointerEntry.PointerState[] all() {
            return new PointerEntry.PointerState[]{IsOver};
        }
    }
}
