/*
 * Keeps a list of animation entries on a game object, loads each entry's animation from the shared
 * animation cache, and plays or crossfades them every frame. Each update first removes the queued
 * entries, then adds the queued ones, then reloads any entry whose source changed. After that it
 * either evaluates the active blends or advances each playing animation, and the first time it
 * runs while the editor is playing it may start the first entry. Other threads can queue entries
 * through the pending lists. Those lists, the entry list and the blend list are guarded by locking
 * on the lists themselves, with the entry list always locked before a pending list.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer;

import render.RenderStats;

import app.animation.AnimationBlend;
import app.animation.AnimationCache;
import app.animation.AnimationHandle;
import app.animation.Pose;
import app.animation.PoseBlender;
import app.scene2.ProgressReporter;

import com.evnerio.granny7.Engines.Engine.Animation.Animation;
import com.evnerio.granny7.Engines.Engine.Animation.AnimationEntry;
import com.evnerio.granny7.Engines.Engine.Curve.Curve;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import host.EngineHost;
import assets.AssetLoader;
import editor.EditorState;
import inspector.Inspectable;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered under TYPE_NAME by the static block, and its entry list is the only source that
 * playback, lookup and blending read from.
 */
public class AnimationPlayer extends Component implements Serializable {

    /**
     * loadEntries calls both methods only for entries it actually reloads. It passes the entry's
     * file, its zero-based index and the current entry count, so the count is at least one
     * whenever either method runs.
     */
    public interface LoadProgressListener {
        void onLoadStarted(String name, int current, int total);
        void onLoadFinished(String name, int current, int total);
    }

    public static final String TYPE_NAME = "AnimationPlayer";
    public static final Class TYPE       = AnimationPlayer.class;

    // Runtime wrapper of this component, created lazily
    public JAVARuntime.Component runtimeComponent;

    static {
        // Runs once when the class is initialized, so the registry knows this component type as
        // soon as the class is loaded.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override public String getName()          { return TYPE_NAME; }
            @Override public Class  getComponentClass() { return TYPE; }
        });
    }

    /**
     * The list object is final and is changed in place. Code on other threads should go through
     * pendingAdditions and pendingRemovals, which update() merges into it under its lock.
     */
    @Inspectable
    private final List<AnimationEntry> entriesList         = new ArrayList<>();
    /**
     * An index into entriesList. applyPendingRemovals pulls it back to the last valid index, or to
     * 0 when the list becomes empty.
     */
    @Inspectable public int selectedAnimation = 0;
    @Inspectable public boolean playOnStart = true;
    @Inspectable public boolean playInLoop = true;
    /**
     * Passed to every blend evaluation, and during plain playback given as positionScale to
     * mirrored animations only; non-mirrored ones get 1.
     */
    @Inspectable public float mixamoBonePositionScale = 0.1f;
    /**
     * Removed by removeAll, so entries are matched with equals and every equal occurrence in
     * entriesList goes.
     */
    public final List<AnimationEntry> pendingRemovals  = new ArrayList<>();
    public final List<AnimationEntry> pendingAdditions = new ArrayList<>();
    /**
     * Set on the first update while the editor is playing, so playOnStart acts at most once.
     * Nothing in this class sets it back to false.
     */
    public boolean started = false;

    // Blend support
    public final java.util.List<AnimationBlend> activeBlends    = new java.util.ArrayList<>();
    /**
     * Scratch list reused by updateBlends to collect the completed blends, so that activeBlends is
     * not changed while it is being walked by index.
     */
    public final java.util.List<AnimationBlend> finishedBlends  = new java.util.ArrayList<>();

    public AnimationPlayer() {
        super(TYPE_NAME);
    }

    /**
     * The caller's list is not kept, but the AnimationEntry objects in it are shared, not copied.
     */
    public AnimationPlayer(List<AnimationEntry> entries) {
        super(TYPE_NAME);
        entriesList.clear();
        entriesList.addAll(entries);
    }

    public AnimationPlayer(List<AnimationEntry> entries, boolean playOnStart, boolean playInLoop) {
        super(TYPE_NAME);
        entriesList.clear();
        entriesList.addAll(entries);
        this.playOnStart = playOnStart;
        this.playInLoop  = playInLoop;
    }

    /**
     * Returns the live list as a raw type. Changes made through it skip the pending queues and the
     * locks.
     */
    public static List entriesOf(AnimationPlayer ap) { return ap.entriesList; }

    // -------------------------------------------------------------------------
    // Component interface
    // -------------------------------------------------------------------------

    @Override
    public Component.ComponentKind getKind() { return Component.ComponentKind.AnimationPlayer; }

    public int    getTypeId()        { return 1; }
    @Override public String getTypeName()      { return TYPE_NAME; }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (runtimeComponent == null)
            runtimeComponent = new JAVARuntime.AnimationPlayer(this);
        return runtimeComponent;
    }

    @Override public void setRuntimeComponent(JAVARuntime.Component r) { this.runtimeComponent = r; }

    @Override
    public Component clone() {
        // Entries are cloned one by one, but only playOnStart and playInLoop carry over.
        // selectedAnimation, mixamoBonePositionScale and the blends take their defaults.
        return new AnimationPlayer(copyEntries(), playOnStart, playInLoop);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public void load(ProgressReporter pr) {
        // Both callbacks write the same status. Progress is index/total with a zero-based index,
        // so with four entries to load it reports 0, 0.25, 0.5 and 0.75, and then finish() closes
        // it. Reading gameObject's name means gameObject must be set.
        loadEntries(new LoadProgressListener() {
            @Override
            public void onLoadStarted(String name, int current, int total) {
                pr.setStatus("("+gameObject.getName()+"),(AnimationPlayer),(Loading Animations),("+name+" - "+current+"/"+total+")");
                pr.setProgress((float) current / total);
            }
            @Override
            public void onLoadFinished(String name, int current, int total) {
                pr.setStatus("("+gameObject.getName()+"),(AnimationPlayer),(Loading Animations),("+name+" - "+current+"/"+total+")");
                pr.setProgress((float) current / total);
            }
        });
        // Called even when no entry needed loading.
        pr.finish();
    }

    /** Thread-safe enqueue of an empty entry, unless the given animation is already on this player. */
    public void queueAnimation(Animation anim) {
        // A null animation queues an entry without any duplicate check.
        if (anim == null) {
            synchronized (pendingAdditions) {
                pendingAdditions.add(new AnimationEntry(""));
            }
            return;
        }
        synchronized (entriesList) {
            boolean exists = false;
            if (!entriesList.isEmpty()) {
                for (int i = 0; i < entriesList.size(); i++) {
                    // Compares identity against the cached handle's animation, not against
                    // entry.animation, which loadEntries fills from copy().
                    if (entriesList.get(i).wrapper != null && entriesList.get(i).wrapper.getAnimation() == anim) {
                        exists = true;
                        break;
                    }
                }
            }
            // Locks the pending list inside the entry list lock, the same order
            // applyPendingAdditions uses.
            if (!exists)
                synchronized (pendingAdditions) {
                    pendingAdditions.add(new AnimationEntry(""));
                }
        }
    }

    /**
     * Smoothly blend from the current animation to {@code to} over {@code blendTime}.
     * @param to        The animation to transition to; must be an entry of this player.
     * @param blendTime Duration of the crossfade. 0 or less = instant switch.
     */
    public AnimationBlend fadeTo(Animation to, float blendTime) {
        return fadeTo(to, blendTime, null);
    }

    /**
     * Smoothly blend from the current animation to {@code to} over {@code blendTime}
     * using the provided curve.
     * @param to        The animation to transition to; must be an entry of this player.
     * @param blendTime Duration of the crossfade. 0 or less = instant switch.
     * @param curve     Blend curve.
     */
    public AnimationBlend fadeTo(Animation to, float blendTime, Curve curve) {
        // Find the animation currently being blended towards, if any
        Animation from = null;
        // Takes the target of the first unfinished blend that is not already heading to 'to'. With
        // a running A→B blend, fadeTo(C) fades from B.
        synchronized(activeBlends) {
            if (!activeBlends.isEmpty()) {
                // Use the target of the first unfinished blend that is not already heading to 'to'
                for (int i = 0; i < activeBlends.size(); i++) {
                    AnimationBlend existing = activeBlends.get(i);
                    if (!existing.isFinished() && existing.getEnd() != to) {
                        from = existing.getEnd();
                        break;
                    }
                }
            }
        }

        synchronized (entriesList) {
            // If no active blend found, use the first playing animation as 'from'
            if (from == null) {
                for (int i = 0; i < entriesList.size(); i++) {
                    AnimationEntry entry = entriesList.get(i);
                    if (entry.animation != null && entry.animation.isPlaying()) {
                        from = entry.animation;
                        break;
                    }
                }
                // With nothing playing, 'to' just starts looping. The returned zero-length blend
                // is never added to activeBlends, and this path returns before the membership
                // check, so 'to' is not checked against the entries.
                if (from == null) {
                    to.startLooping();
                    return new AnimationBlend(null, to, 0, null);
                }
            }

            // Membership is by identity against entry.animation, so the animation must be the copy
            // this player holds, not the cached original.
            boolean entryFound = false;
            for (int i = 0; i < entriesList.size(); i++) {
                if (entriesList.get(i).animation == to) {
                    entryFound = true;
                    break;
                }
            }
            if (!entryFound)
                throw new RuntimeException("(to) animation is not on this AnimationPlayer");
        }

        // Instant switch: the returned blend is not registered, so updateBlends never sees it.
        if (blendTime <= 0f) {
            from.reset();
            to.startLooping();
            return new AnimationBlend(from, to, blendTime, null);
        }

        // Only blends added here get evaluated each frame by updateBlends, until they report
        // finished.
        synchronized (activeBlends) {
            AnimationBlend blend = new AnimationBlend(from, to, blendTime, curve);
            activeBlends.add(blend);
            return blend;
        }
    }

    /**
     * Smoothly blend between 2 animations
     * @param from Animation to blend from
     * @param to Animation to blend to
     * @param blendTime Duration of the crossfade. 0 or less = instant switch.
     */
    public AnimationBlend blend(Animation from, Animation to, float blendTime) {
        return blend(from, to, blendTime, null);
    }

    /**
     * Smoothly blend between 2 animations
     * @param from Animation to blend from
     * @param to Animation to blend to
     * @param blendTime Duration of the crossfade. 0 or less = instant switch.
     * @param curve Blend Curve
     */
    public AnimationBlend blend(Animation from, Animation to, float blendTime, Curve curve) {
        // The instant path runs before the membership checks, so its animations are not checked. A
        // null 'from' throws NullPointerException here.
        if(blendTime <= 0f) {
            from.reset();
            to.startLooping();
            return new AnimationBlend(from, to, blendTime, null);
        }

        // Both ends must be entries of this player, checked by identity under the entry list lock.
        synchronized (entriesList) {
            {
                boolean entryFound = false;
                for (int i = 0; i < entriesList.size(); i++) {
                    if (entriesList.get(i).animation == from) {
                        entryFound = true;
                        break;
                    }
                }
                if (!entryFound)
                    throw new RuntimeException("(From) animation is not on this AnimationPlayer");
            }
            {
                boolean entryFound = false;
                for (int i = 0; i < entriesList.size(); i++) {
                    if (entriesList.get(i).animation == to) {
                        entryFound = true;
                        break;
                    }
                }
                if (!entryFound)
                    throw new RuntimeException("(to) animation is not on this AnimationPlayer");
            }
        }

        synchronized (activeBlends) {
            AnimationBlend blend = new AnimationBlend(from, to, blendTime, curve);
            activeBlends.add(blend);
            return blend;
        }
    }

    // -------------------------------------------------------------------------
    // Runtime
    // -------------------------------------------------------------------------

    public final List<AnimationEntry> copyEntries() {
        // Walks the live list without taking its lock and clones each entry into a new LinkedList.
        List<AnimationEntry> result = new LinkedList<>();
        for (AnimationEntry entry : getEntryList())
            result.add(entry.clone());
        return result;
    }

    /**
     * While any blend is registered, the blends fully replace plain playback for that frame.
     */
    public final void updateBlends() {
        synchronized (activeBlends) {
            if (!activeBlends.isEmpty()) {
                finishedBlends.clear();

                // A single blend is evaluated and applied at full weight.
                if (activeBlends.size() == 1) {
                    // ── Single blend: evaluate and apply directly ──
                    AnimationBlend blend = activeBlends.get(0);
                    blend.evaluate(gameObject, this.mixamoBonePositionScale).apply();
                    if (blend.isFinished())
                        finishedBlends.add(blend);
                } else {
                    // ── Multiple simultaneous blends: blend all poses together ─────
                    // Start with first blend's evaluated pose
                    Pose result = null;
                    // Folds left with a fixed weight of 0.5. Each new blend's pose is mixed at 0.5
                    // against the combined result of all earlier ones, so the last blend in the
                    // list weighs the most.
                    for (int i = 0; i < activeBlends.size(); i++) {
                        AnimationBlend blend = activeBlends.get(i);
                        Pose evaluated = blend.evaluate(gameObject, this.mixamoBonePositionScale);
                        if (result == null) {
                            result = evaluated;
                        } else {
                            result = PoseBlender.blend(result, evaluated, 0.5f);
                        }
                        if (blend.isFinished())
                            finishedBlends.add(blend);
                    }
                    if (result != null)
                        result.apply();
                }

                // Completed blends are dropped only after the loop, so each one is applied in the
                // frame it finishes.
                if (!finishedBlends.isEmpty()) {
                    activeBlends.removeAll(finishedBlends);
                    finishedBlends.clear();
                }
                // Returning here skips plain playback even in a frame where every blend just
                // finished and was removed.
                return;
            }
        }

        // ── No active blends: simple whole-body playback ──────────────
        for (int i = 0; i < entriesList.size(); i++) {
            // Reads entriesList without its lock and updates each playing animation in list order.
            Animation anim = entriesList.get(i).getAnimation();
            if (anim != null && anim.playing) {
                anim.positionScale = anim.mirrored ? this.mixamoBonePositionScale : 1;
                anim.update(gameObject);
            }
        }
    }

    /**
     * Same lock order as queueAnimation, entry list first and then the pending list.
     */
    public final void applyPendingAdditions() {
        synchronized (entriesList) {
            synchronized (pendingAdditions) {
                if (!pendingAdditions.isEmpty()) {
                    entriesList.addAll(pendingAdditions);
                    pendingAdditions.clear();
                }
            }
        }
    }

    public final void applyPendingRemovals() {
        synchronized (entriesList) {
            synchronized (pendingRemovals) {
                if (!pendingRemovals.isEmpty()) {
                    entriesList.removeAll(pendingRemovals);
                    pendingRemovals.clear();
                    // Example: with 5 entries and index 4 selected, removing 2 entries leaves size
                    // 3 and moves the index to 2. Removing all of them gives -1, which is raised
                    // to 0.
                    if (entriesList.size() <= selectedAnimation) {
                        selectedAnimation = entriesList.size() - 1;
                        if (selectedAnimation < 0) selectedAnimation = 0;
                    }
                }
            }
        }
    }

    public Animation getAnimation(int index) {
        // A negative index passes the size test and then makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return entriesList.size() > index ? entriesList.get(index).animation : null;
    }

    /**
     * Only entries with a loaded handle are checked. Their short name is compared
     * case-insensitively with name plus ".anim", so "Walk" matches "walk.anim".
     */
    public Animation findAnimation(String name) {
        if(name == null)
            return null;
        for (int i = 0; i < entriesList.size(); i++) {
            AnimationEntry entry = entriesList.get(i);
            if(entry.wrapper != null)
                if(entry.animation.getShortName().equalsIgnoreCase(name + ".anim"))
                    return entry.animation;
        }
        return null;
    }

    public Animation getSelectedAnimation() {
        return entriesList.size() > selectedAnimation ? entriesList.get(selectedAnimation).getAnimation() : null;
    }

    public List<AnimationEntry> getEntryList() { return entriesList; }

    public void exportAnimations() {
        // Runs later through RenderStats.post. For each loaded entry it writes the animation back
        // to the path AssetLoader reports, then releases the cache reference for that entry's
        // file.
        RenderStats.post(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < entriesList.size(); i++) {
                    AnimationEntry entry = entriesList.get(i);
                    if (entry.wrapper == null) continue;
                    Animation anim = entry.getAnimation();
                    String origPath = AssetLoader.getInstance().getPath(anim);
                    AssetLoader.writeAnimation(anim.getName(), origPath, EngineHost.getContext());
                    AnimationCache.release(entry.file);
                }
            }
        });
    }

    /**
     * The order matters: an entry queued for both removal and addition ends up in the list,
     * because removal runs first. Loading runs before blending so that new entries have animations
     * in the same frame.
     */
    @Override
    public void update(GameObject gobject, boolean enable) {
        super.update(gobject, enable);
        applyPendingRemovals();
        applyPendingAdditions();
        loadAllEntries();
        updateBlends();

        // Autostart always uses entry 0, not selectedAnimation. An exception is printed and
        // started is still set, so it is not retried.
        if (!started && EditorState.isPlaying()) {
            if (playOnStart) {
                try {
                    if (entriesList.size() > 0) {
                        Animation anim = entriesList.get(0).animation;
                        if (anim != null) {
                            if (!playInLoop) anim.start();
                            else             anim.startLooping();
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
            started = true;
        }
    }

    /**
     * If the same animation sits in several entries, the last index wins. With no match, the
     * selection stays as it was.
     */
    public void selectAnimation(Animation animation) {
        for (int i = 0; i < entriesList.size(); i++) {
            if (entriesList.get(i).getAnimation() == animation)
                selectedAnimation = i;
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    public final void loadAllEntries() {
        // Called every update, and cheap when nothing changed, because loadEntries skips entries
        // that are loaded and whose source name still matches.
        loadEntries(null);
    }

    public final void loadEntries(LoadProgressListener listener) {
        for (int i = 0; i < entriesList.size(); i++) {
            AnimationEntry entry = entriesList.get(i);
            if(entry.file != null && !entry.file.isEmpty()) {
                // Reloads when no handle is held or the source name changed. Compiled entries
                // compare origName and others compare file. Example: file "a" loads and sets
                // originalFile to "a"; changing file to "b" makes them differ, so the entry
                // reloads.
                if (entry.wrapper == null ||
                        (entry.compilled ? !entry.originalFile.equals(entry.origName) : !entry.originalFile.equals(entry.file))) {
                    if(listener != null)
                        listener.onLoadStarted(entry.file, i, entriesList.size());
                    // If acquire returns null, the entry keeps its earlier state. An entry without
                    // a handle is tried again on the next call, and the finished callback still
                    // fires.
                    AnimationHandle wrapper = AnimationCache.acquire(entry.file);
                    if(wrapper != null) {
                        // The mirrored flag is set on the shared cached animation as well as on
                        // this entry's copy.
                        wrapper.getAnimation().mirrored = entry.isMixamo;
                        entry.wrapper = wrapper;
                        entry.animation = wrapper.getAnimation().copy();
                        entry.animation.mirrored = entry.isMixamo;
                        entry.originalFile = entry.compilled ? entry.origName : entry.file;
                        entry.animation.name = entry.compilled ? entry.origName : entry.file;
                    }
                    if(listener != null)
                        listener.onLoadFinished(entry.file, i, entriesList.size());
                }
            } else {
                // An entry with no file is cleared, which also makes lookups and playback skip it.
                entry.wrapper = null;
                entry.originalFile = null;
                entry.animation = null;
            }
        }
    }
}
