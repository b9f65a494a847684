package com.evnerio.granny7.Engines.Engine.Animation;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.text.Guid;
import collections.CollectionUtils;
import inspector.Inspectable;

/**
 * One point of an animation's timeline: the entries (one per animated object) at frameTime.
 */
public class Keyframe implements Serializable {
    @Inspectable
    public int frameTime;
    @Inspectable
    public List<FrameEntry> el = new ArrayList<>();

    public Keyframe(int frameTime) {
        this.frameTime = frameTime;
    }

    /**
     * Called once after deserialization: a missing list becomes empty, null entries are dropped
     * and each entry is prepared.
     */
    public void afterLoad() {
        if (el == null) el = new ArrayList<>();
        CollectionUtils.removeNulls(el);
        prepare();
    }

    /**
     * The neighbours may have changed, so cached matches to the next keyframe are dropped.
     */
    public void afterSort() {
        for (int i = 0; i < el.size(); i++) {
            FrameEntry e = el.get(i);
            if (e != null) e.cachedMatch = null;
        }
    }

    public void prepare() {
        for (int i = 0; i < el.size(); i++) {
            FrameEntry e = el.get(i);
            if (e != null) e.prepare();
        }
    }

    /**
     * First entry for the object uid, or null.
     */
    public FrameEntry findEntry(Guid uid) {
        for (int i = 0; i < el.size(); i++) {
            FrameEntry e = el.get(i);
            if (e != null && e.ou != null && e.ou.matches(uid)) return e;
        }
        return null;
    }

    /**
     * Adds an entry for uid with no channels set and returns it.
     */
    public FrameEntry createEntry(Guid uid) {
        FrameEntry e = new FrameEntry(Guid.copyOf(uid), new SBoneTransform());
        el.add(e);
        return e;
    }

    public Keyframe copy() {
        Keyframe k = new Keyframe(frameTime);
        for (int i = 0; i < el.size(); i++) {
            FrameEntry e = el.get(i);
            if (e != null) k.el.add(e.copy());
        }
        return k;
    }
}
