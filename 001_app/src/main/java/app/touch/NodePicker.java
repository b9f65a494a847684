package app.touch;

import JAVARuntime.GUIUtils;

import display.DisplayManager;
import engine.ScreenInfo;
import input.InputHandler;
import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import java.util.List;

public class NodePicker {
    /**
     * Returns the first node in InputHandler order that passes the filter and whose local point
     * lies in the box, edges inclusive. Returns null if none. As in the dispatcher's checks, the
     * box's y is measured up from the viewport's bottom edge.
     */
    public static SceneNode pickNode(int x, int y, int hitWidth, int hitHeight, GUIUtils.TouchFilter touchFilter, Vector2 localPoint) {
        int bottom = (int) (DisplayManager.current.getRect().getBottom() * ScreenInfo.getHeight());
        List<SceneNode> nodes = InputHandler.nodes;
        for (int i = 0; i < nodes.size(); i++) {
            SceneNode node = nodes.get(i);
            if (node != null && GUIUtils.applyFilter(node, touchFilter)) {
                Vector2 nodePoint = node.toLocalPoint(localPoint);
                float pointX = nodePoint.x;
                if (pointX >= x && pointX <= x + hitWidth) {
                    float pointY = bottom - nodePoint.y;
                    if (pointY >= y && pointY <= y + hitHeight) {
                        return node;
                    }
                }
            }
        }
        return null;
    }
}
