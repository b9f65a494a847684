/*
 * Holds a keyframed transform animation made of two lists: per-object channel flags in p, and a
 * timeline of keyframes in f whose frame entries are keyed by object uid. Playback keeps
 * currentTime in timeline frames. update and advanceAndCollect sample the timeline at the
 * truncated time, then advance by the frame delta times 30 times speed, and clamp or wrap against
 * the last keyframe's frameTime. Sampling finds the first keyframe at or after the time and mixes
 * it with the one before it. The apply methods write straight into object transforms, while the
 * blend and collect methods fill a new Pose. Because length is read from the last keyframe and
 * keyframes are scanned in list order, f is meant to be kept in ascending frameTime order by
 * sortKeyframes.
 */
package com.evnerio.granny7.Engines.Engine.Animation;

import android.content.Context;
import android.widget.LinearLayout;

import app.animation.BoneState;
import app.animation.Pose;
import app.geometry.VectorComparisons;
import app.math2.QuaternionUtils;
import app.scene.GameObjectUtils;
import app.text.Guid;

import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import assets.AssetLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

import inspector.Inspectable;

import collections.CollectionUtils;

import math.MathUtil;

public class Animation implements Serializable {
    /**
     * Float.compare is used, so the frameTime values are compared after widening to float; the
     * order is ascending.
     */
    public static int compareKeyframes(Keyframe k1, Keyframe k2) {
        return Float.compare(k1.frameTime, k2.frameTime);
    }

    /**
     * Deserializes an animation from JSON string.
     * Supports migration from old 'properties' and 'frames' fields to 'p' and 'f'.
     */
    public static Animation deserialize(String json) {
        Animation a = null;
        // A parse failure is printed and swallowed, so the caller gets null back instead of an
        // exception.
        try {
            a = AssetLoader.getGson().fromJson(json, Animation.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (a != null) {
            // Migration: Move 'properties' to 'p'
            if (a.properties != null) {
                a.p = a.properties;
                a.properties = null;
            }
            // Migration: Move 'frames' to 'f'
            if (a.frames != null) {
                // Old frames are appended after any keyframes already in f, so a file that carries
                // both lists keeps both.
                if (a.f == null) a.f = new ArrayList<>();
                a.f.addAll(a.frames);
                a.frames = null;
            }
            // afterLoad runs after the migration, so keyframes that came from the old field get it
            // too; null slots are skipped but left in the list.
            for (int i = 0; i < a.f.size(); i++) {
                var frame = a.f.get(i);
                if(frame != null) {
                    frame.afterLoad();
                }
            }
        }
        return a;
    }

    /** The actual runtime animation instance used in scenes */
    public JAVARuntime.Animation runtimeAnimation;
    /** Global scale multiplier for animation positions */
    public float positionScale = 1;
    /** The list of animation properties defining which transform components are animated */
    @Inspectable
    public List<AnimationProperty> p;

    /** @deprecated Use {@link #p} instead */
    @Deprecated
    @Inspectable
    private List<AnimationProperty> properties;

    /** @deprecated Use {@link #f} instead */
    @Deprecated
    @Inspectable
    private List<Keyframe> frames = new ArrayList<>();

    /** The list of keyframes (timeline data) */
    @Inspectable
    public List<Keyframe> f = new ArrayList<>();

    /** The name of the animation */
    public String name;
    /** Whether the animation is mirrored */
    public boolean mirrored;
    /** The total length of the animation in frames */
    public int length;
    /**
     * Scratch vectors shared by the apply and blend methods to hold keyframe positions multiplied
     * by positionScale. Every call overwrites them, so two samplings must not run on the same
     * Animation at once.
     */
    public final Vector3 startPosition = new Vector3();
    public final Vector3 endPosition = new Vector3();
    /** 
     * Clears the scale channel of the object with the given uid.
     * 
     * @param guid the uid of the object whose scale is cleared
     */
    public void clearScaleFor(Guid guid) {
        // Turns off the scale flag on every property that matches guid, then sets t.s to null in
        // each matching entry of every keyframe. Calling getAnimationProperties in the loop bound
        // makes sure p exists before p.get runs.
        for (int i = 0; i < getAnimationProperties().size(); i++){
            var avp = p.get(i);
            if(avp.objectUID.matches(guid)){
                avp.scale = false;
            }
        }
        for (int i = 0; i < f.size(); i++) {
            var kf = f.get(i);
            if (kf != null) {
                for (int j = 0; j < kf.el.size(); j++) {
                    var fr = kf.el.get(j);
                    if (fr != null) {
                        if (fr.ou.matches(guid)) {
                            fr.t.s = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws if the object is dead. Otherwise it finds the first keyframe whose frameTime is at or
     * after frame. Every keyframe passed over before that had a frameTime below frame, so the pair
     * satisfies prev.frameTime < frame <= k.frameTime and the divisor is at least 1. Example: with
     * keyframes at 0, 10 and 20, frame 15 gives prev=10, k=20 and mix (15-10)/(20-10)=0.5. A frame
     * past the last keyframe matches nothing, so nothing is applied.
     */
    public void applyAtFrame(GameObject object, int frame){
        if(GameObjectUtils.isDead(object)){
            throw new RuntimeException();
        }
        if(f != null){
            Keyframe prev = null;
            for (int i = 0; i < f.size(); i++){
                var k = f.get(i);
                if(k != null){
                    if(k.frameTime >= frame){
                        if(prev != null) {
                            applyKeyframesAtTime(object, prev, k, frame);
                            break;
                        }else {
                            //First-keyframe case (applying actual values of the first keyframe)
                            applyKeyframesAtTime(object, k, null, frame);
                            break;
                        }
                    }
                    prev = k;
                }
            }
        }
    }

    /** The current frame position of the animation as a floating point time value */
    public float currentTime = 0;
    /** Whether the animation is currently set to playing */
    public boolean playing = false;
    /**
     * Moves the transform toward one entry's values with a null second endpoint and writes the
     * result back into the transform itself; only the position is multiplied by positionScale.
     * Nothing happens when the entry has no transform data or the transform is not animatable, and
     * each channel the entry lacks is skipped.
     */
    public final void applySingleEntry(float mixFactor, FrameEntry e, GameObject object) {
        if(e.t != null){
            if(object.transform.isAnimatable()) {
                if(e.t.p != null) {
                    startPosition.set(e.t.p);
                    startPosition.scaleInPlace(positionScale);
                    VectorComparisons.interpolate(
                            startPosition,
                            null,
                            mixFactor,
                            object.transform.getPosition(),
                            object.transform.getPosition());
                }
                if(e.t.r != null)
                    QuaternionUtils.lerpTo(e.t.r, null,
                            mixFactor,
                            object.transform.getRotation(),
                            object.transform.getRotation());
                if(e.t.s != null)
                    VectorComparisons.interpolate(
                            e.t.s,
                            null,
                            mixFactor,
                            object.transform.getScale(),
                            object.transform.getScale());
                object.transform.markDirty();
            }
        }
    }
    /**
     * dp works as a count of 24dp units, not as a dp value: dp = 3 sets the width to three times
     * the pixel size of 24dp. The layout's params must be LinearLayout.LayoutParams or the cast
     * throws; a null layout is ignored.
     */
    public final void setLayoutWidthDp(LinearLayout layout, Context context, int dp) {
        if (layout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.width = MathUtil.dpToPx(24.0f, context) * dp;
        }
    }
    /** How fast the animation is playing (default: 1) */
    public float speed = 1;
    /**
     * Sets the speed multiplier for the animation.
     * 
     * @param speed the new speed value
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    /** Whether this animation will loop */
    public boolean looping = false;

    /**
     * Uses the same channel rules as applyBlendedEntry, but puts the interpolated values into a
     * fresh BoneState instead of the transform. A channel is filled only when both entries carry
     * it, and the bone is added to the pose only if at least one channel was filled.
     */
    public final void blendEntries(float mixFactor, FrameEntry from, GameObject object, FrameEntry to, Pose pose) {
        if(from.t != null && to.t != null){
            if(object.transform.isAnimatable()){
                BoneState bone = new BoneState(object);
                boolean poseAvailable = false;
                if(from.t.p != null && to.t.p != null){
                    bone.position = new Vector3();
                    startPosition.set(from.t.p);
                    startPosition.scaleInPlace(positionScale);
                    endPosition.set(to.t.p);
                    endPosition.scaleInPlace(positionScale);
                    VectorComparisons.interpolate(
                            startPosition,
                            endPosition,
                            mixFactor,
                            object.transform.getPosition(),
                            bone.position);
                    poseAvailable = true;
                }

                if(from.t.r != null && to.t.r != null){
                    bone.rotation = new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion();
                    QuaternionUtils.lerpTo(from.t.r, to.t.r,
                            mixFactor,
                            object.transform.getRotation(),
                            bone.rotation);
                    poseAvailable = true;
                }

                if(from.t.s != null && to.t.s != null){
                    bone.scale = new Vector3();
                    VectorComparisons.interpolate(
                            from.t.s,
                            to.t.s,
                            mixFactor,
                            object.transform.getScale(),
                            bone.scale);
                    poseAvailable = true;
                }
                object.transform.markDirty();
                if(poseAvailable){
                    pose.putBone(object, bone);
                }
            }
        }
    }
    /**
     * Pose-building counterpart of applyKeyframes. With both keyframes, each entry of a is paired
     * with b's entry for the same object, and falls back to a alone when b has no partner. With
     * one keyframe, its entries are blended alone. Entries whose object is not found under root
     * are skipped.
     */
    public void blendKeyframes(GameObject root, Keyframe a, Keyframe b, float mixFactor, Pose pose) {
        FrameEntry f2;
        if(a != null && b != null) {
            for (int i = 0; i < a.el.size(); i++) {
                FrameEntry f1 = a.el.get(i);
                if (f1 != null) {
                    GameObject object = f1.findObject(root);
                    if (object == null)
                        continue;
                    // Reuse the cached matching entry while it still has the same target
                    f2 = f1.cachedMatch;
                    // The lookup also stores a null result, but a null cache fails this check, so
                    // the lookup is tried again on the next call.
                    if (f2 == null || f1.targetKey != f2.targetKey) {
                        f2 = b.findEntry(f1.ou);
                        f1.cachedMatch = f2;
                    }
                    if (f2 != null) {
                        blendEntries(mixFactor, f1, object, f2, pose);
                    } else {
                        blendSingleEntry(mixFactor, f1, object, pose);
                    }
                }
            }
        }else if(a != null){
            for (int i = 0; i < a.el.size(); i++) {
                FrameEntry f1 = a.el.get(i);
                if (f1 != null) {
                    GameObject object = f1.findObject(root);
                    if (object == null)
                        continue;
                    blendSingleEntry(mixFactor, f1, object, pose);
                }
            }
        }else if(b != null){
            for (int i = 0; i < b.el.size(); i++) {
                FrameEntry f1 = b.el.get(i);
                if (f1 != null) {
                    GameObject object = f1.findObject(root);
                    if (object == null)
                        continue;
                    blendSingleEntry(mixFactor, f1, object, pose);
                }
            }
        }
    }
    /**
     * Sets the mix factor from the keyframe times. With only a it is 0, with only b it is 1, and
     * with neither the method returns without touching the pose. Example: a at 10, b at 20 and
     * time 12 give (12-10)/(20-10) = 0.2. When both are given, their frameTimes must differ, which
     * collectAtTime's search ensures.
     */
    public void blendAtTime(GameObject root, Keyframe a, Keyframe b, int time, Pose pose) {
        float mixFactor = 0;
        Keyframe first = null;
        Keyframe second = null;
        if(a != null && b != null){
            mixFactor = (float) (time - a.frameTime) / (b.frameTime - a.frameTime);
            first = a;
            second = b;
        }else if(a != null){
            mixFactor = 0;
            first = a;
        }else if(b != null){
            mixFactor = 1;
            second = b;
        }else{
            return;
        }
        blendKeyframes(root, first, second, mixFactor, pose);
    }
    /**
     * Single-entry counterpart of blendEntries: each channel present in e is interpolated, with a
     * null second endpoint, into a new BoneState. The bone goes into the pose only if some channel
     * was present.
     */
    public final void blendSingleEntry(float mixFactor, FrameEntry e, GameObject object, Pose pose) {
        if(e.t != null){
            if(object.transform.isAnimatable()) {
                BoneState bone = new BoneState(object);
                boolean poseAvailable = false;
                if (e.t.p != null) {
                    bone.position = new Vector3();
                    startPosition.set(e.t.p);
                    startPosition.scaleInPlace(positionScale);
                    VectorComparisons.interpolate(
                            startPosition,
                            null,
                            mixFactor,
                            object.transform.getPosition(),
                            bone.position);
                    poseAvailable = true;
                }
                if (e.t.r != null) {
                    bone.rotation = new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion();
                    QuaternionUtils.lerpTo(e.t.r, null,
                            mixFactor,
                            object.transform.getRotation(),
                            bone.rotation);
                    poseAvailable = true;
                }
                if (e.t.s != null){
                    bone.scale = new Vector3();
                    VectorComparisons.interpolate(
                            e.t.s,
                            null,
                            mixFactor,
                            object.transform.getScale(),
                            bone.scale);
                    poseAvailable = true;
                }
                object.transform.markDirty();
                if(poseAvailable) {
                    pose.putBone(object, bone);
                }
            }
        }
    }
    /**
     * CollectionUtils.removeNulls runs before the sort and before the afterSort loop, which calls
     * afterSort on each element without a null check. Collections.sort is stable, so keyframes
     * that share a frameTime keep their order. A sort exception is printed and swallowed, and
     * afterSort still runs in whatever order the list then has.
     */
    public void sortKeyframes() {
        CollectionUtils.removeNulls(f);
        try {
            Collections.sort(f, (a, b) -> Animation.compareKeyframes(a, b));
        } catch (NullPointerException | ConcurrentModificationException | IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < f.size(); i++) {
            f.get(i).afterSort();
        }

    }
    /**
     * Stops playback, turns looping off and rewinds to 0, whereas disableLooping only clears the
     * looping flag.
     */
    public void reset() {
        // Reset the player
        playing = false;
        looping = false;
        currentTime = 0;
    }
    public void disableLooping() {
        looping = false;
    }
    /**
     * Gets or creates the runtime animation instance.
     * 
     * @return the runtime animation object
     */
    public JAVARuntime.Animation getRuntimeAnimation() {
        // Created on the first request and reused after that; copy does not carry it over, so a
        // copy builds its own.
        if (runtimeAnimation == null) {
            runtimeAnimation = new JAVARuntime.Animation(this);
        }
        return runtimeAnimation;
    }
    /**
     * Uses the same Gson instance that deserialize reads with.
     */
    public String toJson(){
        return AssetLoader.getGson().toJson(this);
    }
    /**
     * Applies the frame at the truncated current time before advancing, so 7.9 applies frame 7,
     * and the tick shows the frame it started on. Time advances 30 timeline frames per unit of
     * FrameTimer delta, scaled by speed: a delta of 0.5 at speed 2 adds 30 frames.
     */
    public void update(GameObject object){
        applyAtFrame(object, (int)currentTime);
        float elapsed = FrameTimer.getDeltaTime();
        currentTime += elapsed * 30f * speed;
        clampTime();
    }

    /**
     * Recomputes length from the last keyframe, then handles both ends. Past the end, it wraps to
     * 0 when looping or stops at length. Below 0, as with a negative speed, it wraps to length or
     * stops at 0. Wrapping drops the overshoot, so with length 20 a time of 20.4 becomes 0, not
     * 0.4. An empty timeline gives length 0, which pulls any positive time back to 0.
     */
    public final void clampTime(){
        int length = this.computeLength(true);
        if (currentTime > length) {
            if (looping) {
                //return to start
                currentTime = 0;
            } else {
                //stop playing
                playing = false;
                currentTime = length;
            }
        }
        if (currentTime < 0) {
            if (looping) {
                //return to end
                currentTime = length;
            } else {
                //stop playing
                playing = false;
                currentTime = 0;
            }
        }
    }
    /**
     * Uses the same keyframe search as applyAtFrame, but the result goes into a new Pose. That
     * pose is returned even when nothing matched, such as for a null or empty f or a time past the
     * last keyframe. At or before the first keyframe's time, that keyframe is blended alone with
     * mix 0.
     */
    public Pose collectAtTime(GameObject rootObject, int frameTime){
        if(GameObjectUtils.isDead(rootObject)){
            throw new RuntimeException();
        }
        Pose pose = new Pose();
        if(f != null){
            Keyframe prev = null;
            for (int i = 0; i < f.size(); i++){
                var k = f.get(i);
                if(k != null){
                    if(k.frameTime >= frameTime){
                        Keyframe first = prev;
                        Keyframe second = k;
                        if(prev == null) {
                            first = k;
                            second = null;
                        }
                        blendAtTime(rootObject, first, second, frameTime, pose);
                        break;
                    }
                    prev = k;
                }
            }
        }
        return pose;
    }
    /**
     * Both a and b given: the caller must make sure b.frameTime differs from a.frameTime, or the
     * division leaves no finite mix factor.
     */
    public void applyKeyframesAtTime(GameObject root, Keyframe a, Keyframe b, int time) {
        if(a != null && b != null){
            float mixFactor = (float) (time - a.frameTime) / (b.frameTime - a.frameTime);
            applyKeyframes(root, a, b, mixFactor);
        }else if(a != null){
            applyKeyframes(root, a, null, 0);
        }else if(b != null){
            applyKeyframes(root, null, b, 1);
        }
    }
    /**
     * Samples before advancing, so the returned pose belongs to the time at the start of this
     * call; the advance and clamp steps match update.
     */
    public Pose advanceAndCollect(GameObject rootObject){
        Pose p = collectAtTime(rootObject, (int)currentTime);
        float elapsed = FrameTimer.getDeltaTime();
        currentTime += elapsed * 30f * speed;
        clampTime();
        return p;
    }
    /**
     * Creates a deep copy of this animation.
     * 
     * @return a new animation instance with copied data
     */
    public Animation copy() {
        // Copies the playback state and settings directly, and copies properties and keyframes
        // through their own copy methods, skipping null slots. runtimeAnimation is not copied. A
        // fresh Animation starts with p null, so the clear branch is not taken and a new list is
        // created; if this animation has no property list, the copy has none either.
        Animation a = new Animation();
        a.name = name;
        a.length = length;
        a.playing = playing;
        a.currentTime = currentTime;
        a.speed = speed;
        a.looping = looping;
        a.positionScale = positionScale;
        a.mirrored = mirrored;
        if (p != null) {
            if (a.p != null) {
                a.p.clear();
            } else {
                a.p = new ArrayList<>();
            }
            for (int i = 0; i < p.size(); i++) {
                var prop = p.get(i);
                if(prop != null)
                    a.p.add(prop.copy());
            }
        } else {
            a.p = null;
        }
        // a.f starts as a new empty list, so clear finds nothing to drop; keyframes are appended
        // in this animation's order.
        a.f.clear();
        for (int i = 0; i < f.size(); i++) {
            var k = f.get(i);
            if (k != null) {
                a.f.add(k.copy());
            }
        }
        return a;
    }

    /**
     * Calls prepare on each keyframe without a null check, so f should first go through
     * sortKeyframes, which runs CollectionUtils.removeNulls on it.
     */
    public void prepareKeyframes() {
        for (int i = 0; i < f.size(); i++) {
            f.get(i).prepare();
        }
    }

    /**
     * Makes p and the entries agree per object. A channel present in an entry turns that object's
     * flag on, and once a flag is on, entries that lack the channel get a default Vector3 or
     * Quaternion. This is a single pass in keyframe order, so a flag turned on by one entry only
     * fills gaps in entries visited after it. Entries without transform data still get a property
     * created but are otherwise skipped.
     */
    public void syncPropertyFlags() {
        for (int i = 0; i < f.size(); i++) {
            Keyframe k = f.get(i);
            if (k != null) {
                for (int j = 0; j < k.el.size(); j++) {
                    FrameEntry e = k.el.get(j);
                    if (e != null) {
                        // For an object not yet in p, getOrCreateProperty appends a property with
                        // every channel flag false.
                        AnimationProperty prop = getOrCreateProperty(e.ou);
                        
                        // Sync Position
                        if (!prop.position) {
                            if (e.t != null && e.t.p != null) prop.position = true;
                        } else {
                            if (e.t != null && e.t.p == null) {
                                e.t.p = new com.evnerio.granny7.Engines.Engine.Vector.Vector3();
                            }
                        }

                        // Sync Rotation
                        if (!prop.rotation) {
                            if (e.t != null && e.t.r != null) prop.rotation = true;
                        } else {
                            if (e.t != null && e.t.r == null) {
                                e.t.r = new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion();
                            }
                        }

                        // Sync Scale
                        if (!prop.scale) {
                            if (e.t != null && e.t.s != null) prop.scale = true;
                        } else {
                            if (e.t != null && e.t.s == null) {
                                e.t.s = new com.evnerio.granny7.Engines.Engine.Vector.Vector3();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes keyframe by keyframe and collects every entry whose object uid matches, so one keyframe
     * can contribute several entries. For a keyframe with no match, createIfNotFound adds the
     * result of k.createEntry(uid); otherwise that keyframe adds nothing. Null keyframes and null
     * entries are skipped.
     */
    public List<FrameEntry> getEntries(Guid uid, boolean createIfNotFound){
        List<FrameEntry> arr = new LinkedList<>();
        for (int i = 0; i < f.size(); i++) {
            var k = f.get(i);
            if (k != null) {
                boolean found = false;
                for (int j = 0; j < k.el.size(); j++) {
                    var el = k.el.get(j);
                    if (el != null) {
                        if (el.ou.matches(uid)) {
                            arr.add(el);
                            found = true;
                        }
                    }
                }
                if(!found){
                    if(createIfNotFound) {
                        arr.add(k.createEntry(uid));
                    }
                }
            }
        }
        return arr;
    }
    public String getName() {
        return name;
    }
    public int getLength(){
        return computeLength(true);
    }
    /**
     * Takes the last keyframe's frameTime as the length, which is the largest only while f is
     * sorted; a null or empty list gives 0. With update false, the length field is returned as it
     * was last computed or set.
     */
    public int computeLength(boolean update) {
        if(update) {
            int len = 0;
            List<Keyframe> keyframes = f;
            if (keyframes != null) {
                if (!keyframes.isEmpty()) {
                    len = keyframes.get(keyframes.size() - 1).frameTime;
                }
            }
            length = len;
        }
        return length;
    }
    /**
     * Keeps the part after the last '/': "anims/walk" gives "walk", and a name without '/' comes
     * back unchanged.
     */
    public String getShortName() {
        String name1 = name;
        if (name1.contains("/")) {
            name1 = name1.substring(name1.lastIndexOf("/") + 1);
        }
        return name1;
    }
    /**
     * Gets the list of animation properties (channels).
     * Automatically syncs flags if the list is newly initialized.
     */
    public List<com.evnerio.granny7.Engines.Engine.Animation.AnimationProperty> getAnimationProperties() {
        // p is assigned before syncPropertyFlags runs because syncing calls back into
        // getOrCreateProperty and this method. With p already set, that nested call returns the
        // list instead of syncing again.
        if (p == null) {
            p = new ArrayList<>();
            syncPropertyFlags();
        }
        return p;
    }

    /**
     * A linear search on objectUID.matches in which the first match wins. Calling
     * getAnimationProperties in the loop bound makes sure p exists before p.get and p.add run.
     */
    public AnimationProperty getOrCreateProperty(Guid uid) {
        for (int i = 0; i < getAnimationProperties().size(); i++) {
            var prop = p.get(i);
            if (prop.objectUID.matches(uid)) {
                return prop;
            }
        }
        AnimationProperty prop = new AnimationProperty(uid);
        p.add(prop);
        return prop;
    }
    /**
     * Returns the keyframe with exactly this frameTime. Otherwise it appends a new one and
     * re-sorts, so f stays ordered for the sampling and length code. Re-sorting also runs
     * afterSort again on every keyframe.
     */
    public Keyframe getOrCreateKeyframe(int frameTime) {
        for (int i = 0; i < f.size(); i++) {
            Keyframe k = f.get(i);
            if (k.frameTime == frameTime) {
                return k;
            }
        }
        Keyframe k = new Keyframe(frameTime);
        f.add(k);
        sortKeyframes();
        return k;
    }
    /**
     * Interpolates from one entry toward the other and writes the result straight into the
     * transform. A channel changes only when both entries carry it, so a channel found in just one
     * of them keeps its current value. Positions are first multiplied by positionScale in the
     * shared scratch vectors.
     */
    public final void applyBlendedEntry(float mixFactor, FrameEntry from, GameObject object, FrameEntry to){
        if(from.t != null && to.t != null && object.transform.isAnimatable()){
            if(from.t.p != null && to.t.p != null){
                startPosition.set(from.t.p);
                startPosition.scaleInPlace(positionScale);
                endPosition.set(to.t.p);
                endPosition.scaleInPlace(positionScale);
                VectorComparisons.interpolate(
                        startPosition,
                        endPosition,
                        mixFactor,
                        object.transform.getPosition(),
                        object.transform.getPosition());
            }

            if(from.t.r != null && to.t.r != null){
                QuaternionUtils.lerpTo(from.t.r, to.t.r,
                        mixFactor,
                        object.transform.getRotation(),
                        object.transform.getRotation());
            }

            if(from.t.s != null && to.t.s != null){
                VectorComparisons.interpolate(
                        from.t.s,
                        to.t.s,
                        mixFactor,
                        object.transform.getScale(),
                        object.transform.getScale());
            }
            object.transform.markDirty();
        }
    }
    /**
     * Pairs each entry of a with b's entry for the same object. With only one keyframe, its
     * entries are applied alone with the given mix factor.
     */
    public void applyKeyframes(GameObject root, Keyframe a, Keyframe b, float mixFactor) {
        FrameEntry f2;
        // When both keyframes are given, only a's entries drive the loop and b only supplies
        // partners, so an object with an entry in b but none in a is left unchanged.
        if (a != null && b != null) {
            for (int i = 0; i < a.el.size(); i++) {
                FrameEntry f1 = a.el.get(i);
                if (f1 != null) {
                    GameObject object = f1.findObject(root);
                    if (object == null)
                        continue;
                    // Reuse the cached matching entry while it still has the same target
                    f2 = f1.cachedMatch;
                    // The lookup also caches a null result, but a null cache fails this test, so
                    // the next call looks it up again.
                    if (f2 == null || f1.targetKey != f2.targetKey) {
                        f2 = b.findEntry(f1.ou);
                        f1.cachedMatch = f2;
                    }
                    if (f2 != null) {
                        applyBlendedEntry(mixFactor, f1, object, f2);
                    } else {
                        applySingleEntry(mixFactor, f1, object);
                    }
                }
            }
        } else if (a != null) {
            for (int i = 0; i < a.el.size(); i++) {
                FrameEntry f = a.el.get(i);
                if (f != null) {
                    GameObject object = f.findObject(root);
                    if (object == null)
                        continue;
                    applySingleEntry(mixFactor, f, object);
                }
            }
        } else if (b != null) {
            for (int i = 0; i < b.el.size(); i++) {
                FrameEntry f = b.el.get(i);
                if (f != null) {
                    GameObject object = f.findObject(root);
                    if (object == null)
                        continue;
                    applySingleEntry(mixFactor, f, object);
                }
            }
        }
    }
    public boolean isLooping() {
        return looping;
    }
    public boolean isPlaying() {
        return playing;
    }
    /**
     * Rewinds to 0 and plays once, whereas startLooping keeps currentTime where it is.
     */
    public void start() {
        currentTime = 0;
        playing = true;
        looping = false;
    }

    public void startLooping() {
        // Start the player and set it up to loop
        playing = true;
        looping = true;
    }

    /**
     * The property scan does not stop at a match, so index ends at the last matching property and
     * only that one property is removed.
     */
    public void removeObject(Guid uuid) {
        int index = -1;
        for(int i = 0; i < getAnimationProperties().size(); i++){
            var avp = p.get(i);
            if(avp.objectUID.matches(uuid)){
                index = i;
            }
        }
        if(index > -1) {
            getAnimationProperties().remove(index);
        }
        // Matching entry indices are gathered per keyframe and removed from the highest down, so
        // the earlier indices stay valid: matches at 1 and 3 remove 3, then 1.
        List<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < f.size(); i++) {
            var k = f.get(i);
            if (k != null) {
                toRemove.clear();
                for (int j = 0; j < k.el.size(); j++) {
                    var fr = k.el.get(j);
                    if (fr != null) {
                        if (fr.ou.matches(uuid)) {
                            toRemove.add(j);
                        }
                    }
                }
                if (toRemove.size() > 0) {
                    for (int j = toRemove.size() - 1; j >= 0; j--) {
                        // intValue() selects List.remove(int), which removes by position; passing
                        // the Integer itself would call remove(Object) and look for an equal
                        // element instead.
                        k.el.remove(toRemove.get(j).intValue());
                    }
                }
            }
        }
    }

    /**
     * Follows the same two steps as clearScaleFor for the position channel: the flag goes off in
     * matching properties, and t.p is set to null in every matching entry.
     */
    public void clearPositionFor(Guid guid) {
        for (int i = 0; i < getAnimationProperties().size(); i++){
            var avp = p.get(i);
            if(avp.objectUID.matches(guid)){
                avp.position = false;
            }
        }

        for (int i = 0; i < f.size(); i++) {
            var kf = f.get(i);
            if (kf != null) {
                for (int j = 0; j < kf.el.size(); j++) {
                    var fr = kf.el.get(j);
                    if (fr != null) {
                        if (fr.ou.matches(guid)) {
                            fr.t.p = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same two steps as clearScaleFor for the rotation channel: the flag goes off in
     * matching properties, and t.r is set to null in every matching entry.
     */
    public void clearRotationFor(Guid guid) {
        for (int i = 0; i < getAnimationProperties().size(); i++){
            var avp = p.get(i);
            if(avp.objectUID.matches(guid)){
                avp.rotation = false;
            }
        }

        for (int i = 0; i < f.size(); i++) {
            var kf = f.get(i);
            if (kf != null) {
                for (int j = 0; j < kf.el.size(); j++) {
                    var fr = kf.el.get(j);
                    if (fr != null) {
                        if (fr.ou.matches(guid)) {
                            fr.t.r = null;
                        }
                    }
                }
            }
        }
    }
}
