package com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.jme3.math.Vector3f;
import javax.vecmath.Quat4f;

/**
 * Position, rotation and scale of an object relative to its parent. The global values compose
 * the parent's: global position = parent position + parent rotation * (parent scale * local
 * position), global rotation = parent rotation * local rotation, global scale = parent scale *
 * local scale.
 */
public class Transform {
    public Vector3 position = new Vector3();
    public Quaternion rotation = new Quaternion();
    public Vector3 scale = new Vector3(1, 1, 1);
    public transient GameObject gameObject;

    public Vector3 getPosition() {
        return position;
    }

    public void setPosition(Vector3 position) {
        this.position.set(position);
    }

    /**
     * Sets the height of the local position.
     */
    public void setPositionY(float y) {
        position.set(position.getX(), y, position.getZ());
    }

    /**
     * Moves the local position by offset.
     */
    public void translate(Vector3 offset) {
        position.set(position.getX() + offset.getX(), position.getY() + offset.getY(), position.getZ() + offset.getZ());
    }

    /**
     * Moves the local position by (x, y, z) along the object's own axes (turned by its local
     * rotation).
     */
    public void translate(float x, float y, float z) {
        Vector3 step = rotation.rotate(x, y, z, new Vector3());
        position.set(position.getX() + step.getX(), position.getY() + step.getY(), position.getZ() + step.getZ());
    }

    /**
     * Turns the local rotation by x, y and z degrees about the object's own axes (x first, then
     * y, then z).
     */
    public void rotate(float x, float y, float z) {
        Quaternion turn = new Quaternion();
        if (x != 0) rotation.multiply(Quaternion.fromAxisAngle(1, 0, 0, x, turn));
        if (y != 0) rotation.multiply(Quaternion.fromAxisAngle(0, 1, 0, y, turn));
        if (z != 0) rotation.multiply(Quaternion.fromAxisAngle(0, 0, 1, z, turn));
    }

    /**
     * Moves the local position the fraction t of the way to target (t 0 stays, t 1 arrives; t is
     * not clamped).
     */
    public void lerpPosition(Vector3 target, float t) {
        position.set(
                position.getX() + (target.getX() - position.getX()) * t,
                position.getY() + (target.getY() - position.getY()) * t,
                position.getZ() + (target.getZ() - position.getZ()) * t);
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation.copyFrom(rotation);
    }

    /**
     * Turns the local rotation the fraction t of the way to target, along the shorter arc.
     */
    public void slerpRotation(Quaternion target, float t) {
        rotation.slerp(target, t);
    }

    /**
     * A copy of the local position, rotation and scale, as an animation stores a bone.
     */
    public com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform toBoneTransform() {
        return new com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform(
                position.clone(), rotation.clone(), scale.clone());
    }

    public Vector3 getScale() {
        return scale;
    }

    public void setScale(Vector3 scale) {
        this.scale.set(scale);
    }

    public Transform parentTransform() {
        return gameObject == null || gameObject.parent == null ? null : gameObject.parent.transform;
    }

    public Vector3 getGlobalScale() {
        Transform parent = parentTransform();
        if (parent == null) return new Vector3(scale.getX(), scale.getY(), scale.getZ());
        Vector3 p = parent.getGlobalScale();
        return new Vector3(p.getX() * scale.getX(), p.getY() * scale.getY(), p.getZ() * scale.getZ());
    }

    public Quaternion getGlobalRotation() {
        Transform parent = parentTransform();
        if (parent == null) return new Quaternion().copyFrom(rotation);
        com.jme3.math.Quaternion q = toJme(parent.getGlobalRotation()).mult(toJme(rotation));
        return new Quaternion(q.getX(), q.getY(), q.getZ(), q.getW());
    }

    public Vector3 getGlobalPosition() {
        Transform parent = parentTransform();
        if (parent == null) return new Vector3(position.getX(), position.getY(), position.getZ());
        Vector3 s = parent.getGlobalScale();
        Vector3f local = toJme(parent.getGlobalRotation())
                .mult(new Vector3f(s.getX() * position.getX(), s.getY() * position.getY(), s.getZ() * position.getZ()));
        Vector3 p = parent.getGlobalPosition();
        return new Vector3(p.getX() + local.x, p.getY() + local.y, p.getZ() + local.z);
    }

    /**
     * Squared distance from the global position to the point (x, y, z).
     */
    public float squaredDistanceToPoint(float x, float y, float z) {
        Vector3 p = getGlobalPosition();
        return Vector3.lengthSquared(p.getX() - x, p.getY() - y, p.getZ() - z);
    }

    public float squaredDistanceToTransform(Transform other) {
        Vector3 p = other.getGlobalPosition();
        return squaredDistanceToPoint(p.getX(), p.getY(), p.getZ());
    }

    public float squaredDistanceToObject(GameObject object) {
        return squaredDistanceToTransform(object.transform);
    }

    /**
     * Distance from the global position to the point.
     */
    public float distanceToVector(Vector3 point) {
        return (float) Math.sqrt(squaredDistanceToPoint(point.getX(), point.getY(), point.getZ()));
    }

    /**
     * X of the global position.
     */
    public float getPositionX() {
        return getGlobalPosition().getX();
    }

    /**
     * Y of the global position.
     */
    public float getPositionY() {
        return getGlobalPosition().getY();
    }

    /**
     * Z of the global position.
     */
    public float getPositionZ() {
        return getGlobalPosition().getZ();
    }

    public static com.jme3.math.Quaternion toJme(Quaternion q) {
        return new com.jme3.math.Quaternion(q.getX(), q.getY(), q.getZ(), q.getW());
    }

    /**
     * Whether the object is placed once (STATIC: its body never moves it) or may move.
     */
    public enum TransformType {DYNAMIC, STATIC}

    /**
     * A change applied to a transform, such as one move shared by a whole hierarchy.
     */
    public interface Modifier {
        void apply(Transform transform);
    }

    public void applyModifier(Modifier modifier) {
        modifier.apply(this);
        markDirty();
    }

    public TransformType transformType = TransformType.DYNAMIC;

    public TransformType getTransformType() {
        return transformType;
    }

    /**
     * Whether animations may move this transform: a STATIC one keeps its placed pose.
     */
    public boolean isAnimatable() {
        return transformType != TransformType.STATIC;
    }

    /**
     * Called after position, rotation or scale were written in place through their getters.
     * Nothing here is cached from them (getVersion hashes the current values), so readers see the
     * change on their next call and there is nothing to invalidate.
     */
    public void markDirty() {
    }

    public void setPosition(javax.vecmath.Vector3f position) {
        this.position.set(position.x, position.y, position.z);
    }

    public void setRotation(Quat4f rotation) {
        this.rotation.set(rotation.w, rotation.x, rotation.y, rotation.z);
    }

    /**
     * The world direction of the local axis (x, y, z), written into out.
     */
    public Vector3 getDirection(float x, float y, float z, Vector3 out) {
        Vector3f d = toJme(getGlobalRotation()).mult(new Vector3f(x, y, z));
        out.set(d.x, d.y, d.z);
        return out;
    }

    public Vector3 getForward(Vector3 out) {
        return getDirection(0, 0, 1, out);
    }

    public Vector3 getBack(Vector3 out) {
        return getDirection(0, 0, -1, out);
    }

    public Vector3 getRight(Vector3 out) {
        return getDirection(1, 0, 0, out);
    }

    public Vector3 getLeft(Vector3 out) {
        return getDirection(-1, 0, 0, out);
    }

    public Vector3 getUp(Vector3 out) {
        return getDirection(0, 1, 0, out);
    }

    public Vector3 getDown(Vector3 out) {
        return getDirection(0, -1, 0, out);
    }

    /**
     * Writes the global position into out and returns out.
     */
    public Vector3 copyPositionTo(Vector3 out) {
        out.set(getGlobalPosition());
        return out;
    }

    /**
     * Writes the local position into out and returns out.
     */
    public Vector3 getPosition(Vector3 out) {
        out.set(position);
        return out;
    }

    /**
     * Writes the local rotation into out and returns out.
     */
    public Quaternion getRotation(Quaternion out) {
        return out.copyFrom(rotation);
    }

    /**
     * Writes the global rotation into out and returns out.
     */
    public Quaternion copyRotationTo(Quaternion out) {
        return out.copyFrom(getGlobalRotation());
    }

    /**
     * Moves the local-space point in to world space (global matrix) into out, and returns out;
     * in and out may be the same vector.
     */
    public Vector3 transformPoint(Vector3 in, Vector3 out) {
        app.geometry.Matrix4 m = new app.geometry.Matrix4();
        copyMatrixTo(m);
        return m.transformPoint(in, out);
    }

    /**
     * The same local scale on every axis.
     */
    public void setScale(float scale) {
        this.scale.set(scale, scale, scale);
    }

    public float getX() {
        return position.getX();
    }

    public float getY() {
        return position.getY();
    }

    public float getZ() {
        return position.getZ();
    }

    /**
     * Back to no rotation.
     */
    public void resetRotation() {
        rotation.set(1f, 0f, 0f, 0f);
    }

    /**
     * A number that changes whenever the global position, rotation or scale changes: a hash of
     * their components, so equal poses give equal versions.
     */
    public int getVersion() {
        Vector3 p = getGlobalPosition();
        Quaternion q = getGlobalRotation();
        Vector3 s = getGlobalScale();
        float[] parts = {p.getX(), p.getY(), p.getZ(), q.getX(), q.getY(), q.getZ(), q.getW(), s.getX(), s.getY(), s.getZ()};
        int h = 1;
        for (float part : parts) h = 31 * h + Float.floatToIntBits(part);
        return h;
    }

    public boolean isVersion(int version) {
        return getVersion() == version;
    }

    /**
     * Writes the global model matrix (translation * rotation * scale, column-major) into out.
     */
    public void copyMatrixTo(float[] out) {
        new app.geometry.Matrix4().setTransform(getGlobalPosition(), getGlobalRotation(), getGlobalScale()).copyTo(out);
    }

    public void copyMatrixTo(app.geometry.Matrix4 out) {
        copyMatrixTo(out.values);
    }

    /**
     * Writes the global model matrix into out when the pose changed since lastVersion (as given
     * by getVersion) and returns the current version; out is left alone otherwise.
     */
    public int buildRenderMatrix(float[] out, int lastVersion) {
        int version = getVersion();
        if (version != lastVersion) copyMatrixTo(out);
        return version;
    }

    /**
     * The pose is set by the physics simulation: the object carries a rigid or character body.
     */
    public boolean isPhysicsDriven() {
        if (gameObject == null) return false;
        com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController c = gameObject.physics.getComponent();
        return c != null && (c.getType() == com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController.ControllerType.Rigidbody
                || c.getType() == com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController.ControllerType.Characterbody);
    }

    /**
     * A new matrix of the local scale alone (column-major): the part of the pose that a physics
     * body, placed at the position and rotation, leaves to its collider shapes.
     */
    public float[] getMatrix() {
        float[] out = new float[16];
        new app.geometry.Matrix4().setTransform(new Vector3(), new Quaternion(), scale).copyTo(out);
        return out;
    }

    /**
     * A new matrix of the local rotation alone (column-major).
     */
    public float[] getRotationMatrix() {
        float[] out = new float[16];
        new app.geometry.Matrix4().setTransform(new Vector3(), rotation).copyTo(out);
        return out;
    }
}
