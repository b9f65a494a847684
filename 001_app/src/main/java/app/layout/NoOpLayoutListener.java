/*
 * Implements both LayoutListener callbacks as empty bodies, for callers that need a listener but
 * ignore its events.
 */
package app.layout;

import app.scene.SceneNode;

public class NoOpLayoutListener implements LayoutListener {

    @Override
    public void onBegin(SceneNode node, int childPosition, TouchHandler event) {

    }

    @Override
    public void onEnd(SceneNode node, int childPosition, TouchHandler event) {

    }
}
