/*
 * Decides which objects carrying one tag an owner can see, and reports changes through a Listener.
 * updateTargets sets owner and rebuilds a look-at view from the owner's transform. It rebuilds a
 * square perspective projection from fov and maxDistance only when those change, and combines both
 * into the frustum. It then compares the tag's objects with visibleObjects and fires entered or
 * exited callbacks. The other visibility helpers reuse that frustum plus a near-owner radius
 * shortcut, so they reflect the last updateTargets call.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.AIs;

import android.opengl.Matrix;

import app.geometry.Matrix4;
import app.render.culling.Frustum;
import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ComponentUtils.TagReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.TagSystem.Tag;
import com.evnerio.granny7.Engines.Engine.Vector.AABB;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

import annotations.KeepAnnotation;

import inspector.Inspectable;

import math.MathUtil;

public class TagEnemyFieldOfView {

    /**
     * Per-thread scratch objects. Each vertex test overwrites them, so callers must not keep
     * references to their contents.
     */
    public static final ThreadLocal<Matrix4> threadLocalMatrix = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public static final ThreadLocal<Vector3> threadLocalVector = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

   /**
    * Set by updateTargets. Every method reading owner.transform needs at least one updateTargets
    * call first.
    */
   public GameObject owner;

    /**
     * Called synchronously from updateTargets. Entered fires only for objects not already in
     * visibleObjects, and exited only for objects removed from it.
     */
    public interface Listener{
        void onObjectEntered(GameObject object);
        void onObjectExited(GameObject object);
    }

    @Inspectable private boolean active = true;
    @Inspectable private TagReference targetsTag = new TagReference();
    @Inspectable private float fov = 45;
    @Inspectable private float maxDistance = 10;
    /**
     * Radius inside which a tagged object counts as visible whatever its direction; updateTargets
     * compares it squared.
     */
    @Inspectable private float minDistance = 2;

    public final Frustum frustum = new Frustum();
    public Listener listener;

    /**
     * contains checks keep visibleObjects free of duplicates. removedObjects is a scratch buffer
     * emptied after each use.
     */
    public final List<GameObject> visibleObjects = new ArrayList<>();
    public final List<GameObject> removedObjects = new ArrayList<>();

    /**
     * Column-major 4x4 arrays as android.opengl.Matrix expects; their getters return these arrays
     * themselves.
     */
    public final float[] viewMatrix = new float[16];
    public final Vector3 eyePosition = new Vector3();
    public final Vector3 targetPosition = new Vector3();
    public final Vector3 upVector = new Vector3();

    public final Vector3 lastEyePosition = new Vector3(-999999);
    public final Vector3 lastTargetPosition = new Vector3(-999999);

    public final float[] projectionMatrix = new float[16];

    // Cache za usporedbu
    public float lastNear = -1f;
    /**
     * lastNear starts at -1, which never equals the fixed near plane 0.1, so the first
     * updateProjection always rebuilds.
     */
    public float lastMaxDistance = -1f;
    public float lastFov = -1f;
    public float lastAspect = -1f;
    public float lastFar = -1f;

    public JAVARuntime.TagEnemyFieldOfView runtimeView;

    @KeepAnnotation
    public void setActive(boolean active) {
        this.active = active;
    }

    @KeepAnnotation
    public void setFov(float fov) {
        float angleDegrees = MathUtil.clamp(0, fov, 180f);
        this.fov = angleDegrees;
    }

    @KeepAnnotation
    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    @KeepAnnotation
    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRuntimeView(JAVARuntime.TagEnemyFieldOfView runtimeView) {
        this.runtimeView = runtimeView;
    }

    @KeepAnnotation
    public void setTargetsTag(Tag tag) {
        this.targetsTag.setTag(tag);
    }

    public void addTargetTag(Guid tagGuid) {
        this.targetsTag.setTagByGuid(tagGuid);
    }

    @KeepAnnotation
    public void setTargetsTagName(String tagName) {
        this.targetsTag.setTagByName(tagName);
    }

    /**
     * Resolves the guid through a temporary reference. The target tag is cleared only when that
     * resolves to the very tag currently targeted.
     */
    public void removeTargetTag(Guid tagGuid) {
        TagReference removed = new TagReference();
        removed.setTagByGuid(tagGuid);
        clearTargetIfSame(removed);
    }

    private void clearTargetIfSame(TagReference removed) {
        Tag tag = removed.getTag();
        if (tag != null && tag == this.targetsTag.getTag())
            this.targetsTag = new TagReference();
    }

    public void removeTargetTagName(String tagName) {
        TagReference removed = new TagReference();
        removed.setTagByName(tagName);
        clearTargetIfSame(removed);
    }

    public JAVARuntime.TagEnemyFieldOfView getRuntimeView() {
        if (runtimeView == null)
            runtimeView = new JAVARuntime.TagEnemyFieldOfView(this);
        return runtimeView;
    }

    /**
     * Računa udaljenost vertexa (bounding box centra) od GameObject pozicije
     * @param vertex Vertex koji se testira
     * @param vertexTransform Transform matrica vertexa
     * @return Udaljenost do centra vertex-a
     */
    public float computeVertexDistance(Vertex vertex, float[] vertexTransform) {
        // Dohvati AABB
        AABB aabb = vertex.getBounds();
        aabb.getRadius();

        // Transformiraj centar AABB
        Matrix4 tempMatrix = threadLocalMatrix.get();
        // Moves the bounds center into world space with vertexTransform, then returns its distance
        // from the owner.
        Vector3 temp = threadLocalVector.get();
        tempMatrix.set(vertexTransform);
        aabb.getCenter(temp);
        tempMatrix.transformPoint(temp, temp);
        return owner.transform.distanceToVector(temp);
    }


    @KeepAnnotation
    public float getFov() {
        return fov;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    @KeepAnnotation
    public float getMaxDistance() {
        return maxDistance;
    }

    @KeepAnnotation
    public float getMinDistance() {
        return minDistance;
    }

    public Listener getListener() {
        return listener;
    }

    @KeepAnnotation
    public Tag getTargetsTag() {
        return targetsTag.getTag();
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public GameObject getVisibleObject(int i){
        return visibleObjects.get(i);
    }

    public int getVisibleCount(){
        return visibleObjects.size();
    }


    /**
     * Example: fov 45 and maxDistance 10 give a 45-degree frustum with aspect 1, near 0.1 and far
     * 10. The method returns true only when the matrix was rebuilt, so callers recombine the
     * frustum only then.
     */
    public final boolean updateProjection() {
        float far = maxDistance;
        float fov = getFov();

        // Exact float comparison works because the cache stores the very values compared.
        if (lastNear != 0.1f ||
                lastMaxDistance != far ||
                lastFov != fov ||
                lastAspect != 1.0f) {

            lastNear = 0.1f;
            lastMaxDistance = far;
            lastFov = fov;
            lastAspect = 1.0f;

            try {
                Matrix.perspectiveM(projectionMatrix, 0,
                        fov, 1.0f, 0.1f, far);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean updateView() {
        // Position goes into targetPosition and the forward vector into eyePosition; the check
        // below skips rebuilding when neither changed since the last rebuild.
        Vector3 ownerPosition = owner.transform.getPosition(targetPosition);
        owner.transform.getForward(eyePosition);
        // Ako nema promjene, ne računaj ništa
        if (lastEyePosition.isEqualTo(ownerPosition) &&
                lastTargetPosition.isEqualTo(eyePosition)) {
            return false;
        }
        // lookAtPoint aliases eyePosition. After the addition it holds the owner position plus its
        // forward vector, the point the view looks at.
        Vector3 lookAtPoint = eyePosition;

        eyePosition.addLocal(ownerPosition);
        // Calculate view matrix
        Vector3 up = owner.transform.getUp(upVector);

        Matrix.setLookAtM(viewMatrix, 0,
                ownerPosition.getX(), ownerPosition.getY(), ownerPosition.getZ(),
                lookAtPoint.getX(), lookAtPoint.getY(), lookAtPoint.getZ(),
                up.getX(), up.getY(), up.getZ());

        // Update prethodnih vrijednosti
        lastEyePosition.set(ownerPosition);
        lastTargetPosition.set(eyePosition);
        return true;
    }

    @Override
    public TagEnemyFieldOfView clone(){
        // Copies only inspector settings. Owner, listener, visible objects, matrices and caches
        // start fresh, so the first update rebuilds everything.
        TagEnemyFieldOfView tagEnemyFieldOfView = new TagEnemyFieldOfView();
        tagEnemyFieldOfView.active = active;
        tagEnemyFieldOfView.fov = fov;
        tagEnemyFieldOfView.maxDistance = maxDistance;
        tagEnemyFieldOfView.minDistance = minDistance;
        tagEnemyFieldOfView.targetsTag = targetsTag.clone();
        return tagEnemyFieldOfView;
    }

    public void reset() {

    }

    @KeepAnnotation
    public boolean isActive() {
        return active;
    }

    /**
     * Anything within radius of the owner counts as in range even if behind it; otherwise a box of
     * that half-size is tested against the frustum.
     */
    public boolean isPointInRange(float x, float y, float z, float radius){
        float r2 = radius * radius;
        if(owner.transform.squaredDistanceToPoint(x, y, z) <= r2)
            return true;
        return frustum.isBoxVisible(x, y, z, radius);
    }

    public boolean isVectorInRange(Vector3 point, float radius){
        return isPointInRange(point.getX(), point.getY(), point.getZ(), radius);
    }

    public boolean isLightVisible(Light light) {
        // Sun lights always count as visible. Other lights are tested as a sphere of half their
        // diameter.
        if (light.getType() == Light.LightType.Sun) {
            return true;
        }
        Transform tr = light.gameObject.transform;
        return isTransformVisible(tr, light.getDiameter() / 2f);
    }

    /**
     * Frustum only, with no near-owner shortcut.
     */
    public boolean isPointInside(float x, float y, float z){
        return frustum.isPointVisible(x, y, z);
    }

    public boolean isVectorInside(Vector3 point){
        return isPointInside(point.getX(), point.getY(), point.getZ());
    }

    public boolean isSphereVisible(float x, float y, float z, float radius){
        float r2 = radius * radius;
        if(owner.transform.squaredDistanceToPoint(x, y, z) <= r2)
            return true;
        return frustum.isSphereVisible(x, y, z, radius);
    }

    public boolean isTransformVisible(Transform tr, float radius){
        float r2 = radius * radius;
        if(owner.transform.squaredDistanceToTransform(tr) <= r2)
            return true;
        return frustum.isSphereVisible(tr.getPositionX(), tr.getPositionY(), tr.getPositionZ(), radius);
    }

    public boolean isVectorVisible(Vector3 vec, float radius){
        return isSphereVisible(vec.getX(), vec.getY(), vec.getZ(), radius);
    }

    /**
     * Testira je li vertex vidljiv (kugla oko AABB-a u frustumu ili blizu vlasnika)
     * @param vertex Vertex koji se testira
     * @param vertexTransform Transform vertexa
     * @return true ako je vertex vidljiv
     */
    public boolean isVertexVisible(Vertex vertex, Transform vertexTransform) {
        return isVertexVisibleWithMatrix(vertex, vertexTransform.getMatrix());
    }
    public boolean isVertexVisibleWithMatrix(Vertex vertex, float[] matrix) {
        AABB aabb = vertex.getBounds();
        float radius = aabb.getRadius();

        Matrix4 tempMatrix = threadLocalMatrix.get();
        Vector3 temp = threadLocalVector.get();
        tempMatrix.set(matrix);
        aabb.getCenter(temp);
        tempMatrix.transformPoint(temp, temp);

        // The radius is scaled by the length of the matrix's first column. Under a uniform scale
        // of 2, a local radius of 1 becomes 2.
        float globalRadius = radius * Vector3.length(tempMatrix.getM00(), tempMatrix.getM10(), tempMatrix.getM20());
        return isVectorVisible(temp, globalRadius);
    }

    public void updateTargets(final GameObject gameObject){
        owner = gameObject;
        if(active) {
            // Both updates are called every time so their caches stay current. The frustum is
            // recombined only when either reports a change.
            boolean viewChanged = updateView();
            boolean projectionChanged = updateProjection();
            if (viewChanged || projectionChanged)
                frustum.combineMatrices(projectionMatrix, viewMatrix);

            Tag tag = targetsTag.getTag();
            if (tag != null) {
                // Drops visible objects that left the tag, collecting them first so the list is
                // not modified while indexed.
                for (int i = 0; i < visibleObjects.size(); i++) {
                    GameObject g = visibleObjects.get(i);
                    if (tag.containsGameObject(g))
                        continue;
                    if (listener != null)
                        listener.onObjectExited(g);
                    removedObjects.add(g);
                }
                visibleObjects.removeAll(removedObjects);
                removedObjects.clear();
                int objectCount = tag.getSafeGameObjectCount();
                float minDist2 = minDistance * minDistance;
                for(int i = 0; i < objectCount; i++){
                    GameObject g = tag.getGameObjectAt(i);
                    Transform t = g.transform;
                    // Only the object's position is tested, not its bounds. With minDistance 2,
                    // anything within 2 units, squared 4, counts even outside the frustum.
                    if(isPointInside(t.getPositionX(), t.getPositionY(), t.getPositionZ())
                            || t.squaredDistanceToObject(gameObject) <= minDist2){
                        if(visibleObjects.contains(g)){
                            continue;
                        }
                        if (listener != null)
                            listener.onObjectEntered(g);
                        visibleObjects.add(g);
                        continue;
                    }
                    if(visibleObjects.contains(g)){
                        if (listener != null)
                            listener.onObjectExited(g);
                        visibleObjects.remove(g);
                    }
                }
            }
        }else{
            // While inactive, every visible object receives an exit callback and the list is
            // emptied. Reactivating therefore re-fires entries.
            if(listener != null) {
                for (int i = 0; i < visibleObjects.size(); i++) {
                    GameObject g = visibleObjects.get(i);
                    if(g == null)
                        continue;
                    listener.onObjectExited(g);
                }
            }
            visibleObjects.clear();
        }
    }

}
