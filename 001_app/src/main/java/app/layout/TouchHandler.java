/*
 * Contract for touch and drop handling on a scene node, each returning a boolean.
 */
package app.layout;

import app.scene.SceneNode;
import app.layout2.RectMargins;

public interface TouchHandler {
    boolean onTouch(int x,int y, int where, int percent, SceneNode node);
    boolean onDrop(RectMargins margins,SceneNode node);
}
