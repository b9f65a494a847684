/*
 * Contract for a touch target: a sort order, a rect used to group handlers, bounds written into a
 * RectMargins, accepting a new pointer, and an activation call that returns whether the entry
 * ends.
 */
package app.touch;

import app.layout2.RectMargins;
import app.scene.SceneNode;

import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;

public interface PointerHandler {

    int getOrder();

    SUIRect getRect();

    boolean acceptHit(SceneNode node, int nodeIndex, PointerListener pointerListener);

    boolean tryActivate(SceneNode node, int nodeIndex, PointerListener pointerListener);

    boolean isEnabled();

    void updateBounds(RectMargins rectMargins);
}
