package com.evnerio.granny7.Engines.Engine.Animation;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

import app.scene.GameObjectUtils;
import app.text.Guid;

/**
 * The transform one object takes at one keyframe. ou is the uid of the object and t its bone
 * transform, whose channels may each be null.
 */
public class FrameEntry implements Serializable {
    public Guid ou;
    public SBoneTransform t;

    /**
     * The entry of the next keyframe for the same object, found by the last lookup.
     */
    public transient FrameEntry cachedMatch;
    /**
     * Hash of ou, so a cached match can be checked without comparing the uid text.
     */
    public transient int targetKey;

    public FrameEntry(SBoneTransform t) {
        this(new Guid(), t);
    }

    public FrameEntry(Guid ou, SBoneTransform t) {
        this.ou = ou;
        this.t = t;
        prepare();
    }

    /**
     * Recomputes targetKey from ou and drops the cached match.
     */
    public void prepare() {
        targetKey = ou != null && ou.text != null ? ou.text.hashCode() : 0;
        cachedMatch = null;
    }

    /**
     * The object with uid ou: root itself or one of its descendants, else null.
     */
    public GameObject findObject(GameObject root) {
        if (root == null || ou == null) return null;
        return GameObjectUtils.findSelfOrDescendantMatching(root, ou);
    }

    public FrameEntry copy() {
        return new FrameEntry(Guid.copyOf(ou), t != null ? t.copy() : null);
    }

    /**
     * The three setters store the given value itself in the entry's transform, creating the
     * transform when the entry has none.
     */
    public void setPosition(com.evnerio.granny7.Engines.Engine.Vector.Vector3 position) {
        if (t == null) t = new SBoneTransform();
        t.p = position;
    }

    public void setRotation(com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion rotation) {
        if (t == null) t = new SBoneTransform();
        t.r = rotation;
    }

    public void setScale(com.evnerio.granny7.Engines.Engine.Vector.Vector3 scale) {
        if (t == null) t = new SBoneTransform();
        t.s = scale;
    }
}
