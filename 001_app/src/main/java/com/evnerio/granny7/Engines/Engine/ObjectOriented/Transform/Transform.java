package com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.jme3.math.Vector3f;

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

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation.copyFrom(rotation);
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

    public static com.jme3.math.Quaternion toJme(Quaternion q) {
        return new com.jme3.math.Quaternion(q.getX(), q.getY(), q.getZ(), q.getW());
    }
}
