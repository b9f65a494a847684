/*
 * Static entry points that cast a ray from a RayQuery into a physics world and turn the
 * collector's result into a VoxelHit. Each call validates its inputs, scales the normalized
 * direction to the ray length, computes the end point, picks the collision layer, runs the world's
 * rayTest through a RayHitCollector filtered by the dispatcher, and copies the collector's fields
 * into a new hit. Null is returned for bad input, no hit, a hit object without a user pointer, or
 * any caught error.
 */
package app.raycast;

import app.message.Log2;

import app.physics2.PhysicsSimulation;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import javax.vecmath.Vector3f;

import layers.Layer2;
import layers.LayerController;

import com.bulletphysics.dynamics.DynamicsWorld;

import raycast.RayQuery;
import raycast.VoxelHit;

public class Raycaster {

    /**
     * Per-thread scratch vectors; the collector copies origin and end, so reusing them on the next
     * call does not disturb a returned hit.
     */
    public static final ThreadLocal<Vector3> tempDirection = new ThreadLocal<Vector3>(){
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    public static final ThreadLocal<Vector3f> tempOrigin = new ThreadLocal<Vector3f>(){
        @Override
        public Vector3f initialValue() {
            return new Vector3f();
        }
    };
    public static final ThreadLocal<Vector3f> tempEnd = new ThreadLocal<Vector3f>(){
        @Override
        public Vector3f initialValue() {
            return new Vector3f();
        }
    };

    public static VoxelHit raycast(RayQuery ray, PhysicsSimulation physics){

        if(ray == null) {
            Log2.error("Trying to ray a null Ray");
            return null;
        }

        if(ray.line == null) {
            Log2.error("Trying to ray a null RayDirection");
            return null;
        }

        if(physics == null || physics.world == null) {
            Log2.error("Trying to ray a null world");
            return null;
        }

        Vector3 direction = tempDirection.get();
        direction.set(ray.line.direction);

        direction.normalize();
        // Direction (0,0,2) with length 5 becomes (0,0,5); a length of zero or less uses 100000
        // instead.
        direction.multiplyLocal(ray.length > 0 ? ray.length : 100000f);

        Vector3f origin = tempOrigin.get();
        origin.set(ray.line.origin.getX(), ray.line.origin.getY(), ray.line.origin.getZ());

        Vector3f end = tempEnd.get();
        end.set(origin.x + direction.getX(), origin.y + direction.getY(), origin.z + direction.getZ());

        // A query without a layer casts on the default layer.
        Layer2 hitLayer = LayerController.DEFAULT_LAYER;
        if(ray.layer != null) hitLayer = ray.layer.getCollisionLayer();

        RayHitCollector callback = new RayHitCollector(hitLayer, origin, end);
        // Must come before rayTest so needsCollision can see the layer controller.
        callback.filterBy(physics.world.getDispatcher());

        try {
            physics.world.rayTest(origin, end, callback);

        }catch (Exception e){
            // Errors in the ray test are printed, and any hit stored before the error is still
            // reported below.
            e.printStackTrace();
        }

        try {
            if (callback.hasHit()) {

                Object collisionUserObject = callback.collisionObject.getUserPointer();
                if (collisionUserObject != null) {

                    // The user pointer is assumed to be a PhysicsController; any other type
                    // throws, the catch below prints it, and null is returned.
                    PhysicsController controller = (PhysicsController) collisionUserObject;
                    GameObject obj = controller.gameObject;

                    GameObject root = obj.root;

                    // The hit reports the root game object, while colliderObject below keeps the
                    // collider's own object.
                    if (root != null) {
                        obj = root;
                    }

                    Collider collider = null;
                    if(callback.shape != null && callback.shape.getUserPointer() instanceof Collider){
                        collider = (Collider) callback.shape.getUserPointer();
                    }

                    VoxelHit hit = new VoxelHit();

                    // The collector's normal field carries the world hit point.
                    hit.point = new Vector3(callback.normal);
                    // The direction was scaled to the ray length, so it is normalized again on a
                    // copy.
                    hit.direction = new Vector3(direction).normalize();
                    hit.normal = new Vector3(callback.direction);
                    hit.localNormal = new Vector3(callback.normalizedDirection);
                    hit.hitObject = obj;
                    // Measured from the query's origin, not from the scaled end point.
                    hit.distance = hit.point.distance2(ray.line.origin);
                    hit.depth = 0f;

                    hit.collider = collider;
                    hit.colliderObject = collider != null ? collider.gameObject : null;

                    // The hit shares the collector's barycentric object; each call makes a new
                    // collector, so no later ray overwrites it.
                    hit.uv = callback.barycentric;

                    return hit;

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as the overload above, but casts against the given world.
     */
    public static VoxelHit raycast(RayQuery ray, DynamicsWorld world){

        if(ray == null) {
            Log2.error("Trying to ray a null ray");
            return null;
        }

        if(world == null) {
            Log2.error("Trying to ray a null world");
            return null;
        }

        Vector3 direction = tempDirection.get();
        direction.set(ray.line.direction);

        direction.normalize();
        // Direction (0,0,2) with length 5 becomes (0,0,5); a length of zero or less uses 100000
        // instead.
        direction.multiplyLocal(ray.length > 0 ? ray.length : 100000f);

        Vector3f origin = tempOrigin.get();
        origin.set(ray.line.origin.getX(), ray.line.origin.getY(), ray.line.origin.getZ());

        Vector3f end = tempEnd.get();
        end.set(origin.x + direction.getX(), origin.y + direction.getY(), origin.z + direction.getZ());

        Layer2 hitLayer = LayerController.DEFAULT_LAYER;
        if(ray.layer != null) hitLayer = ray.layer.getCollisionLayer();

        RayHitCollector callback = new RayHitCollector(hitLayer, origin, end);
        // Must come before rayTest so needsCollision can see the layer controller.
        callback.filterBy(world.getDispatcher());

        try {
            world.rayTest(origin, end, callback);

        }catch (Exception | AssertionError e){
            e.printStackTrace();

        }

        try {
            if (callback.hasHit()) {

                Object collisionUserObject = callback.collisionObject.getUserPointer();
                if (collisionUserObject != null) {

                    // Any user pointer that is not a PhysicsController throws here and leads to a
                    // null result.
                    PhysicsController controller = (PhysicsController) collisionUserObject;
                    GameObject obj = controller.gameObject;

                    GameObject root = obj.root;

                    if (root != null) {
                        obj = root;
                    }

                    Collider collider = null;
                    if(callback.shape != null && callback.shape.getUserPointer() instanceof Collider){
                        collider = (Collider) callback.shape.getUserPointer();
                    }

                    VoxelHit hit = new VoxelHit();

                    hit.point = new Vector3(callback.normal);
                    hit.direction = new Vector3(direction).normalize();
                    hit.normal = new Vector3(callback.direction);
                    hit.localNormal = new Vector3(callback.normalizedDirection);
                    hit.hitObject = obj;
                    hit.distance = hit.point.distance2(ray.line.origin);
                    hit.depth = 0f;

                    hit.collider = collider;
                    hit.colliderObject = collider != null ? collider.gameObject : null;

                    hit.uv = callback.barycentric;

                    return hit;

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
