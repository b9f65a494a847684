package app.physics2;

import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;
import com.evnerio.granny7.Engines.Engine.World.Settings.PhysicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import java.util.Objects;

import layers.Layer2;
import layers.LayerController;

public class CollisionLayerSync {
    public int layerCount = -1;
    public final LayerController collisionFilter = new LayerController() {
        @Override
        public boolean isConnected(Layer2 first, Layer2 second) {
            return super.isConnected(first, second);
        }
    };


    /**
     * Static, so constructing any instance or calling resetLayerCache makes every instance rebuild
     * on its next updateLayers: each rebuilds while its builtResets differs from resets.
     */
    public static int resets;
    public int builtResets = -1;
    public CollisionLayerSync() {
        resets++;
    }

    public static void resetLayerCache() {
        resets++;
    }


    public void updateLayers(World world) {
        PhysicsSettings physics = world.getPhysicsSettings();

        /* Update/fill all layers in this frame */
        if (builtResets != resets || layerCount != physics.getLayerCount()) {
            // Taken before rebuilding, so a failure below is not retried until the cache is reset
            // or the layer count changes.
            builtResets = resets;
            collisionFilter.reset();
            layerCount = physics.getLayerCount();

            /* Search new layers */
            for (int i = 0; i < layerCount; i++) {
                Layer layer = physics.getLayer(i);
                // The default layer reuses the shared default entry and is not added through addLayer().
                if (layer.isDefault) {
                    Layer2 defaultLayer = LayerController.DEFAULT_LAYER;
                    defaultLayer.clearChildren();
                    layer.setCollisionLayer(defaultLayer);
                } else {
                    Layer2 layer2 = new Layer2() {
                        @Override
                        public String getName() {
                            return layer.name.toString();
                        }
                    };
                    layer.setCollisionLayer(layer2);
                    collisionFilter.addLayer(layer2);
                }
            }

            /* Update layer matrix */
            for (int i = 0; i < layerCount; i++) {
                Layer layer = physics.getLayer(i);
                for (int j = 0; j < layer.getIgnoredCount(); j++) {
                    Layer layerToIgnore = physics.findLayer(layer.getIgnored(j));
                    // An ignored name that matches no layer throws NullPointerException with this
                    // message.
                    Objects.requireNonNull(layerToIgnore, "ignore layer cant be null");
                    layer.getCollisionLayer().addChild(layerToIgnore.getCollisionLayer());
                }
            }

            collisionFilter.rebuildConnections();
        }
    }
}
