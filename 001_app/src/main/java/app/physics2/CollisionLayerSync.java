package app.physics2;

import app.core.RenderStats;

import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import java.util.Objects;

public class CollisionLayerSync {
    public int layerCount = -1;
    public final d.b_2 collisionFilter = new d.b_2() {
        @Override
        public boolean m(d.a_2 first, d.a_2 second) {
            return super.m(first, second);
        }
    };


    /**
     * Static, so constructing any instance or calling resetLayerCache makes every instance rebuild
     * on its next updateLayers.
     */
    public static boolean dirty = true;
    public CollisionLayerSync() {
        dirty = true;
    }

    public static void resetLayerCache() {
        dirty = true;
    }


    public void updateLayers(World world) {
        PhysicsSettings physics = RenderStats.getInstance().getPhysicsSettings();

        /* Update/fill all layers in this frame */
        if (dirty || layerCount != physics.getLayerCount()) {
            // Cleared before rebuilding, so a failure below is not retried until the cache is
            // reset or the layer count changes.
            dirty = false;
            collisionFilter.c();
            layerCount = physics.getLayerCount();

            /* Search new layers */
            for (int i = 0; i < layerCount; i++) {
                Layer layer = physics.getLayer(i);
                // The default layer reuses the shared default entry and is not added through a().
                if (layer.isDefault) {
                    d.a_2 defaultLayer = ((d.b_2) null).c;
                    defaultLayer.b();
                    layer.setCollisionLayer(defaultLayer);
                } else {
                    d.a_2 layer2 = new d.a_2() {
                        @Override
                        public String e() {
                            return layer.name.toString();
                        }
                    };
                    layer.setCollisionLayer(layer2);
                    collisionFilter.a(layer2);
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
                    layer.getCollisionLayer().a(layerToIgnore.getCollisionLayer());
                }
            }

            collisionFilter.b();
        }
    }
}
