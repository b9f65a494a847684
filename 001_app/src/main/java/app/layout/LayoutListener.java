/*
 * Receives begin and end callbacks for a node's child position and touch handler.
 */
package app.layout;

import app.scene.SceneNode;

public interface LayoutListener {
    void onBegin(SceneNode node, int childPosition, TouchHandler event);
    void onEnd(SceneNode node, int childPosition, TouchHandler event);
}
