package com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * Local position, rotation and scale of one bone. A null channel means the channel is not set.
 */
public class SBoneTransform implements Serializable {
    public Vector3 p;
    public Quaternion r;
    public Vector3 s;

    public SBoneTransform() {
    }

    public SBoneTransform(Vector3 p, Quaternion r, Vector3 s) {
        this.p = p;
        this.r = r;
        this.s = s;
    }

    /**
     * Deep copy: each channel that is set is copied, so the copy shares no vectors with this one.
     */
    public SBoneTransform copy() {
        return new SBoneTransform(
                p != null ? new Vector3(p) : null,
                r != null ? new Quaternion(r) : null,
                s != null ? new Vector3(s) : null);
    }
}
