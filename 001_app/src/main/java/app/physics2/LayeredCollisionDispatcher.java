package app.physics2;

import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;

import layers.Layer2;
import layers.LayerController;

/**
 * JBullet's collision dispatcher that also skips the pairs the configuration's pair filter
 * rejects and the pairs where either body's layer ignores the other's, and whose contact points
 * record the compound child of each side (ChildShapeNearCallback).
 */
public class LayeredCollisionDispatcher extends CollisionDispatcher {
    public final LayerController layerController;

    public LayeredCollisionDispatcher(CollisionConfiguration configuration, LayerController layerController) {
        super(configuration);
        this.layerController = layerController;
        setNearCallback(new ChildShapeNearCallback());
    }

    public LayerController getLayerController() {
        return layerController;
    }

    @Override
    public boolean needsCollision(CollisionObject body0, CollisionObject body1) {
        if (!super.needsCollision(body0, body1)) return false;
        CollisionConfiguration configuration = getCollisionConfiguration();
        if (configuration instanceof FilteredCollisionConfiguration) {
            PairFilter filter = ((FilteredCollisionConfiguration) configuration).getPairFilter();
            if (filter != null && !filter.needsCollision(body0, body1)) return false;
        }
        // A layer ignores the layers listed as its children, so the pair meets only when neither
        // layer ignores the other.
        Layer2 layer0 = BodyExtras.getLayer(body0), layer1 = BodyExtras.getLayer(body1);
        return layerController.isConnected(layer0, layer1) && layerController.isConnected(layer1, layer0);
    }
}
