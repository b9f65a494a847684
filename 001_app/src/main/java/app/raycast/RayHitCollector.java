/*
 * Bullet ray callback that keeps the last result it is given: the world hit point interpolated
 * along the ray, the hit normal in world and local form, the hit object and shape, and for model
 * colliders the barycentric coordinates and corner UVs of the hit triangle. filterBy should run
 * before the ray test so needsCollision can skip bodies on unconnected layers. The static
 * ThreadLocal scratch objects are shared by every collector on the same thread.
 */
package app.raycast;

import app.buffer.Vector3Seq;

import app.geometry.Matrix4;
import app.geometry.Triangle;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import javax.vecmath.Vector3f;

import layers.Layer2;

import app.physics2.BodyExtras;
import app.physics2.LayeredCollisionDispatcher;

import com.bulletphysics.collision.broadphase.BroadphaseProxy;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.linearmath.VectorUtil;

import layers.LayerController;

import raycast.BarycentricUtils;

public class RayHitCollector extends CollisionWorld.RayResultCallback {

    /**
     * Scratch matrix reused on each call for this thread; its contents are meaningful only within
     * one addSingleResult.
     */
    public static final ThreadLocal<Matrix4> tempMesh = new ThreadLocal<Matrix4>(){
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    /**
     * Scratch UV for the first triangle corner; weight0 copies it so the value survives later
     * calls on the thread.
     */
    public static final ThreadLocal<Vector2> tempUv0 = new ThreadLocal<Vector2>(){
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };
    public static final ThreadLocal<Vector2> tempUv1 = new ThreadLocal<Vector2>(){
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };
    public static final ThreadLocal<Vector2> tempUv2 = new ThreadLocal<Vector2>(){
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };

    public final Vector3f origin = new Vector3f();
    public final Vector3f end = new Vector3f();
    /**
     * Holds the hit normal, rotated into world space unless the result came from a bvh cast, then
     * normalized.
     */
    public final Vector3f direction = new Vector3f();
    /**
     * Holds the local hit normal, normalized but never rotated.
     */
    public final Vector3f normalizedDirection = new Vector3f();
    /**
     * Despite its name this holds the hit point in world space, which Raycaster reads as the
     * point.
     */
    public final Vector3f normal = new Vector3f();
    /**
     * Zeroed on every result and filled only when the whole triangle and UV path succeeds.
     */
    public final Vector2 barycentric = new Vector2();
    public final Vector2 weight0 = new Vector2();
    public final Vector2 weight1 = new Vector2();
    public final Vector2 weight2 = new Vector2();
    /**
     * The shape that was hit: for a compound body, the child shape, whose user pointer is the
     * collider that added it.
     */
    public CollisionShape shape;
    public Layer2 layer;
    public LayerController layerController;

    public RayHitCollector(Layer2 layer, Vector3f origin, Vector3f end){
        super();
        this.layer = layer;
        this.origin.set(origin);
        this.end.set(end);
    }

    /**
     * Every path returns the hit fraction, including an empty hit and exceptions, which are printed and
     * not rethrown.
     */
    @Override
    public float addSingleResult(CollisionWorld.LocalRayResult rayResult, boolean bvhCast) {
        // A fraction of 0.25 between origin (0,0,0) and end (0,0,100) gives the point (0,0,25).
        VectorUtil.setInterpolate3(normal, origin, end, rayResult.hitFraction);
        // Each result overwrites the previous one, so the last result delivered is the one kept.
        closestHitFraction = rayResult.hitFraction;
        this.collisionObject = rayResult.collisionObject;
        this.shape = rayResult.collisionObject.getCollisionShape();
        // Only the non-bvh result is transformed by the world transform's basis before being normalized.
        if(bvhCast){
            direction.set(rayResult.hitNormalLocal);
        }else{
            direction.set(rayResult.hitNormalLocal);
            // A new Transform is allocated on each call to receive the object's world transform.
            Transform worldTransform = rayResult.collisionObject.getWorldTransform(new Transform());
            worldTransform.basis.transform(direction);
        }
        direction.normalize();
        normalizedDirection.set(rayResult.hitNormalLocal);
        normalizedDirection.normalize();
        barycentric.setAll(0);
        try {
            CollisionWorld.LocalShapeInfo shapeInfo = rayResult.localShapeInfo;
            // Shapes without triangle information leave the barycentric coordinates at zero.
            if(shapeInfo == null) return rayResult.hitFraction;
            int triangle = shapeInfo.triangleIndex;
            int part = shapeInfo.shapePart;
            if(shape != null){
                Object userData = shape.getUserPointer();
                if(userData instanceof Collider){
                    Collider collider = (Collider) userData;
                    if(collider.getShape() == Collider.ShapeType.Model){
                        Vertex mesh = collider.getMesh();
                        if(mesh != null && collider.getNativeBuffer() != null && collider.gameObject != null && collider.gameObject.transform != null) {
                            // Corner positions come from the collider's native buffer, indexed by
                            // the triangle's vertex numbers.
                            Vector3Seq positions = new Vector3Seq(collider.getNativeBuffer());
                            // A triangle index beyond the mesh's triangles skips the UV step.
                            if (mesh.getTriangleCount() > triangle) {
                                Triangle tri = mesh.getTriangle(triangle);
                                Vector3 p1 = positions.getVector(tri.a);
                                Vector3 p2 = positions.getVector(tri.b);
                                Vector3 p3 = positions.getVector(tri.c);

                                Matrix4 transform = tempMesh.get();
                                // The corners are moved into world space so they lie in the same
                                // space as the hit point in normal.
                                transform.setFromTransform(collider.gameObject.transform, true, true, false);

                                // Each point is transformed in place, overwriting the local
                                // position it was read as.
                                transform.transformPoint(p1, p1);
                                transform.transformPoint(p2, p2);
                                transform.transformPoint(p3, p3);

                                try {
                                    weight0.setAll(0);
                                    weight1.setAll(0);
                                    weight2.setAll(0);
                                    // Each of the three corner indices must be below the UV count,
                                    // or the weights stay at zero.
                                    if (mesh.getUVs() != null && mesh.getUVs().getCount() > tri.a && mesh.getUVs().getCount() > tri.b && mesh.getUVs().getCount() > tri.c) {
                                        Vector2 uv0 = mesh.getUv(tri.a, tempUv0.get());
                                        Vector2 uv1 = mesh.getUv(tri.b, tempUv1.get());
                                        Vector2 uv2 = mesh.getUv(tri.c, tempUv2.get());

                                        // computeUv writes its result into barycentric, taking a
                                        // copy of the hit point.
                                        BarycentricUtils.computeUv(p1, p2, p3, new Vector3(normal), uv0, uv1, uv2, barycentric);

                                        weight0.set(uv0);
                                        weight1.set(uv1);
                                        weight2.set(uv2);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return rayResult.hitFraction;
    }

    /**
     * Takes the layer controller of the world's dispatcher, so that bodies on layers that ignore
     * the ray's layer are passed through.
     */
    public void filterBy(Dispatcher dispatcher) {
        // Any other dispatcher clears the controller, and then needsCollision accepts whatever the
        // base class accepts.
        layerController = dispatcher instanceof LayeredCollisionDispatcher
                ? ((LayeredCollisionDispatcher) dispatcher).getLayerController() : null;
    }

    @Override
    public boolean needsCollision(BroadphaseProxy proxy) {
        if (!super.needsCollision(proxy)) return false;
        if (layerController == null) return true;
        Layer2 bodyLayer = BodyExtras.getLayer((CollisionObject) proxy.clientObject);
        // The layers must be connected in both directions; a one-way connection rejects the body.
        return layerController.isConnected(layer, bodyLayer) && layerController.isConnected(bodyLayer, layer);
    }
}
