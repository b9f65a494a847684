/*
 * Lets a handler test a node's pointer against a box or a rect, and release all of that node's
 * entries.
 */
package app.touch;

import app.layout2.RectMargins;
import app.scene.SceneNode;

public interface PointerListener {

    boolean onPointerArea(int x, int y, int width, int height, SceneNode node);

    boolean onPointerRect(RectMargins rect, SceneNode node);

    void onPointerUpdate(SceneNode sceneNode);
}
