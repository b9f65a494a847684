/*
 * Owns three named layer slots and a list of extra layers. releaseLayers calls release on each
 * non-null layer, then nulls the slots and empties the list. renderLayers gives the camera to each
 * named slot's renderer and pins it, skipping absent layers or renderers and leaving the list
 * untouched.
 */
package app.render.scene;

import app.render.layer.LayerNode;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;

import java.util.ArrayList;

public class LayerStack {
    public LayerNode primaryLayer;
    public LayerNode secondaryLayer;
    public LayerNode tertiaryLayer;
    public ArrayList<LayerNode> layers = new ArrayList<>();

    public void releaseLayers() {
        if (primaryLayer != null) primaryLayer.release();
        primaryLayer = null;
        if (secondaryLayer != null) secondaryLayer.release();
        secondaryLayer = null;
        if (tertiaryLayer != null) tertiaryLayer.release();
        tertiaryLayer = null;

        // Null entries in the list are skipped, but the clear below still removes them.
        for (LayerNode lr : layers)
            if (lr != null) lr.release();
        layers.clear();
    }

    public void renderLayers(Camera camera) {
        if (primaryLayer != null)
            if (primaryLayer.renderer != null) {
                primaryLayer.renderer.setCamera(camera);
                primaryLayer.renderer.setPinned(true);
            }
        if (secondaryLayer != null)
            if (secondaryLayer.renderer != null) {
                secondaryLayer.renderer.setCamera(camera);
                secondaryLayer.renderer.setPinned(true);
            }
        if (tertiaryLayer != null)
            if (tertiaryLayer.renderer != null) {
                tertiaryLayer.renderer.setCamera(camera);
                tertiaryLayer.renderer.setPinned(true);
            }
    }
}
