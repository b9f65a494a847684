/*
 * Casts the wheel rays for JBullet's vehicle. castRay builds a closest-hit callback whose
 * needsCollision applies the layer and trigger filtering, runs the world's rayTest from from to
 * to, and copies the nearest hit into the vehicle's result.
 */
package raycast;

import app.physics2.BodyExtras;
import app.physics2.LayeredCollisionDispatcher;

import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.vehicle.VehicleRaycaster;
import com.bulletphysics.dynamics.vehicle.VehicleRaycasterResult;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;

import javax.vecmath.Vector3f;

import layers.Layer2;
import layers.LayerController;

/**
 * The vehicle's wheel rays: JBullet's closest-hit ray cast into the world, where a ray on the
 * referenced layer passes through bodies whose layer and its layer ignore each other, and through
 * bodies without contact response (triggers).
 */
public class LayerFilter extends VehicleRaycaster {
    public final DynamicsWorld world;
    public final ExposableLayerReference layerReference;

    public LayerFilter(DynamicsWorld world, ExposableLayerReference layerReference) {
        this.world = world;
        this.layerReference = layerReference;
    }

    @Override
    public Object castRay(Vector3f from, Vector3f to, VehicleRaycasterResult result) {
        // Read on each cast, so a change to the referenced layer applies from the next ray.
        final Layer2 rayLayer = layerReference.getLayerColor();
        Dispatcher dispatcher = world.getDispatcher();
        // Without a layered dispatcher there is no layer table, and only the trigger check filters
        // bodies.
        final LayerController controller = dispatcher instanceof LayeredCollisionDispatcher
                ? ((LayeredCollisionDispatcher) dispatcher).getLayerController() : null;
        CollisionWorld.ClosestRayResultCallback callback = new CollisionWorld.ClosestRayResultCallback(from, to) {
            @Override
            public boolean needsCollision(BroadphaseProxy proxy) {
                if (!super.needsCollision(proxy)) return false;
                CollisionObject body = (CollisionObject) proxy.clientObject;
                if (!body.hasContactResponse()) return false;
                if (controller == null) return true;
                Layer2 bodyLayer = BodyExtras.getLayer(body);
                // Both directions must be connected; if either layer ignores the other, the ray
                // passes through.
                return controller.isConnected(rayLayer, bodyLayer) && controller.isConnected(bodyLayer, rayLayer);
            }
        };
        world.rayTest(from, to, callback);
        // Null tells the vehicle that the wheel found no ground, and result is left untouched.
        if (!callback.hasHit()) return null;
        result.hitPointInWorld.set(callback.hitPointWorld);
        result.hitNormalInWorld.set(callback.hitNormalWorld);
        result.hitNormalInWorld.normalize();
        // Fraction of the from-to segment, for example 0.25 when the hit is a quarter of the way
        // along.
        result.distFraction = callback.closestHitFraction;
        return callback.collisionObject;
    }
}
