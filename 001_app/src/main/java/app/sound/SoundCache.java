/*
 * Caches decoded sounds by path so repeated loads share one EmitterBuffer instead of decoding
 * again. loadFile and loadAsset block, while their async variants decode on WorkerPool and report
 * through a LoadListener; each new load builds an Entry, publishes it in ENTRIES and
 * ENTRIES_BY_PATH under LOCK and activates TICK_LISTENER. Each successful load hands out a
 * SoundClip tracked by weak reference in the entry's buffer. collectGarbage, reached through
 * update, drops entries whose clips are all gone or whose load failed. Where locks nest, the order
 * is LOCK, then an entry's lock, then its emitter list.
 */
package app.sound;

import android.content.Context;

import app.assets.AssetPaths;
import app.concurrent.WorkerPool;
import app.module.EngineModule;
import app.script.ProfilerSample;
import app.script.ScriptBridge;

import audio.sound.SoundClip;

import render.RenderStats;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import frame.budget.Budget;

import host.EngineHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import math.MathUtil;

import strings.StringUtils;

public class SoundCache {
    /**
     * Guards ENTRIES, ENTRIES_BY_PATH and the scratch lists; wherever this class holds it together
     * with an entry lock, LOCK is taken first.
     */
    public static final Object LOCK = new Object();
    /**
     * Holds every registered entry, including ones superseded in the map by a later load of the
     * same path, until collectGarbage removes them.
     */
    public static final List<Entry> ENTRIES = new ArrayList<Entry>();
    /**
     * Newest entry per key: the absolute path for loadFile and loadFileAsync, the path string
     * exactly as given for the asset loads.
     */
    public static final Map<String, Entry> ENTRIES_BY_PATH = new HashMap<String, Entry>();
    /**
     * GARBAGE and DEAD_EMITTERS are reused scratch lists, touched only inside collectGarbage under
     * LOCK and emptied before it returns.
     */
    public static final List<Entry> GARBAGE = new ArrayList<Entry>();
    public static final List<WeakReference<SoundClip>> DEAD_EMITTERS = new ArrayList<WeakReference<SoundClip>>();

    /**
     * Switched on by every new load and off by collectGarbage once ENTRIES is empty; its
     * onDetached hook runs update, which runs collectGarbage.
     */
    public static final EngineModule TICK_LISTENER = new EngineModule() {
        @Override
        public void onDetached() {
            update();
        }
    };

    public static void update()
    {
        collectGarbage();
    }

    /**
     * Returns the entry in any state, or null; only the map read is under LOCK, so callers take
     * the entry's own lock before reading its fields.
     */
    public static Entry findEntry(String path) {
        synchronized(LOCK) {
            return ENTRIES_BY_PATH.get(path);
        }
    }

    /**
     * Blocking load keyed by the file's absolute path. It reuses an entry that already has data,
     * otherwise waits out a running async load of the same path and reuses its result, otherwise
     * decodes on the calling thread. A null or missing file throws FileNotFoundException before
     * the cache is consulted.
     */
    public static SoundClip loadFile(File file) throws FileNotFoundException {
        if (file == null) {
            throw new FileNotFoundException("File can't be null");
        } else if (!file.exists()) {
            throw new FileNotFoundException("File doesn't exists:" + file.getAbsolutePath());
        } else {
            String path = file.getAbsolutePath();
            SoundClip loaded = getLoadedEmitter(path);
            if (loaded != null) {
                return loaded;
            } else {
                Entry entry;
                // LOCK stays held for the whole wait, so no other thread can register or collect
                // entries until the pending load leaves Loading.
                synchronized(LOCK) {
                    entry = ENTRIES_BY_PATH.get(path);
                    if (entry != null) {
                        boolean loading = true;
                        boolean interrupted = false;

                        // wait until a running asynchronous load of this path finishes
                        while(true) {
                            if (!loading) {
                                break;
                            }

                            try {
                                synchronized(Entry.getLock(entry)) {
                                    // The state is read under the entry's lock because the worker
                                    // thread writes it under that same lock.
                                    loading = Entry.getState(entry) == SoundCache.State.Loading;
                                    if (!loading) {
                                        break;
                                    }
                                }

                                Thread.sleep(0L, 100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                interrupted = true;
                            }
                        }

                        // Catching InterruptedException clears the thread's interrupt flag; the
                        // wait keeps going regardless and the flag is set again here so code
                        // further up still sees the interrupt.
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }

                        // An entry that is not Done or has no data, such as one left Garbage by a
                        // failed async load, falls through to a fresh decode below, whose put
                        // replaces it in the map.
                        synchronized(Entry.getLock(entry)) {
                            if (Entry.getState(entry) == SoundCache.State.Done && Entry.getData(entry) != null) {
                                SoundClip clip = new SoundClip(Entry.getPath(entry), Entry.getData(entry));
                                Entry.getData(entry).addEmitter(clip);
                                return clip;
                            }
                        }
                    }
                }

                // The entry is fully filled (data set, state Done) before it is published under
                // LOCK. The clip ends up registered twice, once by the EmitterBuffer constructor
                // and once here; removeEmitter deletes every reference, so one release detaches
                // it.
                Entry newEntry = new Entry();
                Entry.setPath(newEntry, path);
                SoundClip clip = new SoundClip(file);
                Entry.setData(newEntry, new EmitterBuffer(clip));
                Entry.getData(newEntry).addEmitter(clip);
                Entry.setState(newEntry, SoundCache.State.Done);
                synchronized(LOCK) {
                    ENTRIES.add(newEntry);
                    ENTRIES_BY_PATH.put(path, newEntry);
                }

                TICK_LISTENER.activate();
                return clip;
            }
        }
    }

    /**
     * Blocking asset load keyed by the path string as given, not by an absolute file path as
     * loadFile is. Cache reuse and the wait for a pending load match loadFile; only the existence
     * check and the SoundClip(String) decode differ.
     */
    public static SoundClip loadAsset(String path) throws FileNotFoundException {
        SoundClip loaded = getLoadedEmitter(path);
        if (loaded != null) {
            return loaded;
        } else {
            Entry entry;
            synchronized(LOCK) {
                entry = ENTRIES_BY_PATH.get(path);
                if (entry != null) {
                    boolean loading = true;
                    boolean interrupted = false;

                    // wait until a running asynchronous load of this path finishes
                    while(true) {
                        if (!loading) {
                            break;
                        }

                        try {
                            synchronized(Entry.getLock(entry)) {
                                loading = Entry.getState(entry) == SoundCache.State.Loading;
                                if (!loading) {
                                    break;
                                }
                            }

                            Thread.sleep(0L, 100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            interrupted = true;
                        }
                    }

                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }

                    synchronized(Entry.getLock(entry)) {
                        if (Entry.getState(entry) == SoundCache.State.Done && Entry.getData(entry) != null) {
                            SoundClip clip = new SoundClip(Entry.getPath(entry), Entry.getData(entry));
                            Entry.getData(entry).addEmitter(clip);
                            return clip;
                        }
                    }
                }
            }

            // Existence is checked first so a missing asset throws FileNotFoundException before
            // any entry is created; each resource stream is opened only for this check and closed
            // at once.
            Context context = EngineHost.getContext();
            boolean exists = true;
            // A path carrying the @@ASSET@@ marker is a class-path resource: every marker
            // occurrence is removed and a leading slash ensured, so "@@ASSET@@sfx/hit.wav" is
            // looked up as "/assets/sfx/hit.wav".
            if (path.startsWith("@@ASSET@@")) {
                String assetPath = path.replace("@@ASSET@@", "");
                if (!assetPath.startsWith("/")) {
                    assetPath = "/" + assetPath;
                }

                String resourcePath = "/assets" + assetPath;
                InputStream stream = context.getClass().getResourceAsStream(resourcePath);
                if (stream == null) {
                    throw new FileNotFoundException("File doesn't exists:" + path);
                }

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (AssetPaths.resolveAssetPath(context).startsWith("@@ASSET@@")) {
                if (path.contains("/")) {
                    String directory = path.substring(0, path.lastIndexOf("/"));
                    String fileName = path.substring(path.lastIndexOf("/"));
                    if (directory.contains("_")) {
                        directory = directory.replace("_", "");
                    }

                    directory = directory + fileName;
                    String root = AssetPaths.resolveAssetPath(context).replace("@@ASSET@@", "") + "/";
                    InputStream stream = context.getClass().getResourceAsStream("/assets" + root + directory);
                    if (stream == null) {
                        throw new FileNotFoundException("File doesn't exists:" + path);
                    }

                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no slash in the path the root gets no trailing slash, so one goes
                    // before the file name instead: "click.wav" under root "/game" gives
                    // "/assets/game/click.wav".
                    String relativePath = path;
                    if (!path.startsWith("/")) {
                        relativePath = "/" + path;
                    }

                    String root = AssetPaths.resolveAssetPath(context).replace("@@ASSET@@", "");
                    InputStream stream = context.getClass().getResourceAsStream("/assets" + root + relativePath);
                    if (stream == null) {
                        throw new FileNotFoundException("File doesn't exists:" + path);
                    }

                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Otherwise assets are plain files under AssetPaths.getAssetPath(), joined with a
                // slash and normalized by StringUtils before the existence test.
                String filePath = StringUtils.normalizePath(AssetPaths.getAssetPath() + "/" + path);
                exists = (new File(filePath)).exists();
                if (!exists) {
                    throw new FileNotFoundException("File doesn't exists:" + path);
                }
            }

            // Published the same way as in loadFile: fully filled first, then added under LOCK,
            // replacing any earlier map entry for this path.
            Entry newEntry = new Entry();
            Entry.setPath(newEntry, path);
            SoundClip clip = new SoundClip(path);
            Entry.setData(newEntry, new EmitterBuffer(clip));
            Entry.getData(newEntry).addEmitter(clip);
            Entry.setState(newEntry, SoundCache.State.Done);
            synchronized(LOCK) {
                ENTRIES.add(newEntry);
                ENTRIES_BY_PATH.put(path, newEntry);
            }

            TICK_LISTENER.activate();
            return clip;
        }
    }

    /**
     * Non-blocking load keyed by absolute path; results arrive through the listener. A Done entry
     * with data calls onLoaded before this method returns, a Loading entry is watched by a
     * scheduled Budget step, and otherwise a new Loading entry is decoded on WorkerPool. The file
     * is checked before the listener, so a missing file throws FileNotFoundException even when the
     * listener is null.
     */
    public static void loadFileAsync(final File file, final LoadListener listener) throws FileNotFoundException {
        if (file == null) {
            throw new FileNotFoundException("File can't be null");
        } else if (!file.exists()) {
            throw new FileNotFoundException("File doesn't exists:" + file.getAbsolutePath());
        } else {
            final String path = file.getAbsolutePath();
            Objects.requireNonNull(listener, "listener can't be null");
            Entry entry = findEntry(path);
            if (entry != null) {
                synchronized(Entry.getLock(entry)) {
                    if (Entry.getState(entry) == SoundCache.State.Done && Entry.getData(entry) != null) {
                        SoundClip clip = new SoundClip(Entry.getPath(entry), Entry.getData(entry));
                        Entry.getData(entry).addEmitter(clip);
                        listener.onLoaded(clip);
                        return;
                    }

                    if (Entry.getState(entry) == SoundCache.State.Loading) {
                        final Entry pending = entry;
                        // poll until the running load finishes
                        RenderStats.schedule(new Budget(new Budget.Step() {
                            @Override
                            public boolean run() {
                                // Each run reads the pending entry under its lock and returns true
                                // while it is still Loading or Done without data, false once
                                // onLoaded has been called. If the load ended as Garbage it
                                // returns false without calling onLoaded or onError.
                                synchronized(Entry.getLock(pending)) {
                                    if (Entry.getState(pending) == SoundCache.State.Loading) {
                                        return true;
                                    }

                                    if (Entry.getState(pending) == SoundCache.State.Done) {
                                        if (Entry.getData(pending) != null) {
                                            SoundClip clip = new SoundClip(Entry.getPath(pending), Entry.getData(pending));
                                            Entry.getData(pending).addEmitter(clip);
                                            listener.onLoaded(clip);
                                            return false;
                                        }

                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }));
                        return;
                    }
                }
            }

            // Reached when there is no entry or it is Garbage or Undefined. Marking it Loading
            // first means later loads that find it in the map wait for its result rather than
            // decoding again.
            entry = new Entry();
            Entry.setPath(entry, path);
            Entry.setState(entry, SoundCache.State.Loading);
            final Entry newEntry = entry;
            WorkerPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Data and Done are set together under the entry lock, and onLoaded runs
                        // inside that lock. The clip passed on is the one the EmitterBuffer
                        // constructor registered, so collectGarbage keeps the entry while that
                        // clip is reachable.
                        SoundClip clip = new SoundClip(file);
                        synchronized(Entry.getLock(newEntry)) {
                            Entry.setData(newEntry, new EmitterBuffer(clip));
                            Entry.setState(newEntry, SoundCache.State.Done);
                            listener.onLoaded(clip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        synchronized(Entry.getLock(newEntry)) {
                            Entry.setState(newEntry, SoundCache.State.Garbage);
                            listener.onError(e);
                        }
                    }

                }
            });
            // Publication comes after the task is submitted, so the worker may already have set
            // Done by now; the entry goes into the map with whatever state it holds.
            synchronized(LOCK) {
                ENTRIES.add(newEntry);
                ENTRIES_BY_PATH.put(path, newEntry);
            }

            TICK_LISTENER.activate();
        }
    }

    /**
     * Asset counterpart of loadFileAsync: the same cache reuse and pending-load polling keyed by
     * the raw path, then the existence check of loadAsset before decoding with SoundClip(String)
     * on WorkerPool. Here a null listener is rejected before anything else.
     */
    public static void loadAssetAsync(final String path, final LoadListener listener) throws FileNotFoundException {
        Objects.requireNonNull(listener, "listener can't be null");
        Entry entry = findEntry(path);
        if (entry != null) {
            synchronized(Entry.getLock(entry)) {
                if (Entry.getState(entry) == SoundCache.State.Done && Entry.getData(entry) != null) {
                    SoundClip clip = new SoundClip(Entry.getPath(entry), Entry.getData(entry));
                    Entry.getData(entry).addEmitter(clip);
                    listener.onLoaded(clip);
                    return;
                }

                if (Entry.getState(entry) == SoundCache.State.Loading) {
                    final Entry pending = entry;
                    // poll until the running load finishes
                    RenderStats.schedule(new Budget(new Budget.Step() {
                        @Override
                        public boolean run() {
                            synchronized(Entry.getLock(pending)) {
                                if (Entry.getState(pending) == SoundCache.State.Loading) {
                                    return true;
                                }

                                if (Entry.getState(pending) == SoundCache.State.Done) {
                                    if (Entry.getData(pending) != null) {
                                        SoundClip clip = new SoundClip(Entry.getPath(pending), Entry.getData(pending));
                                        Entry.getData(pending).addEmitter(clip);
                                        listener.onLoaded(clip);
                                        return false;
                                    }

                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }));
                    return;
                }
            }
        }

        // Missing assets throw on the calling thread before any entry exists; only failures during
        // the worker's decode reach onError.
        Context context = EngineHost.getContext();
        boolean exists = true;
        if (path.startsWith("@@ASSET@@")) {
            String assetPath = path.replace("@@ASSET@@", "");
            if (!assetPath.startsWith("/")) {
                assetPath = "/" + assetPath;
            }

            String resourcePath = "/assets" + assetPath;
            InputStream stream = context.getClass().getResourceAsStream(resourcePath);
            if (stream == null) {
                throw new FileNotFoundException("File doesn't exists:" + path);
            }

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (AssetPaths.resolveAssetPath(context).startsWith("@@ASSET@@")) {
            if (path.contains("/")) {
                String directory = path.substring(0, path.lastIndexOf("/"));
                String fileName = path.substring(path.lastIndexOf("/"));
                if (directory.contains("_")) {
                    directory = directory.replace("_", "");
                }

                directory = directory + fileName;
                String root = AssetPaths.resolveAssetPath(context).replace("@@ASSET@@", "") + "/";
                InputStream stream = context.getClass().getResourceAsStream("/assets" + root + directory);
                if (stream == null) {
                    throw new FileNotFoundException("File doesn't exists:" + path);
                }

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String relativePath = path;
                if (!path.startsWith("/")) {
                    relativePath = "/" + path;
                }

                String root = AssetPaths.resolveAssetPath(context).replace("@@ASSET@@", "");
                InputStream stream = context.getClass().getResourceAsStream("/assets" + root + relativePath);
                if (stream == null) {
                    throw new FileNotFoundException("File doesn't exists:" + path);
                }

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String filePath = StringUtils.normalizePath(AssetPaths.getAssetPath() + "/" + path);
            exists = (new File(filePath)).exists();
            if (!exists) {
                throw new FileNotFoundException("File doesn't exists:" + path);
            }
        }

        entry = new Entry();
        Entry.setPath(entry, path);
        Entry.setState(entry, SoundCache.State.Loading);
        final Entry newEntry = entry;
        WorkerPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SoundClip clip = new SoundClip(path);
                    synchronized(Entry.getLock(newEntry)) {
                        Entry.setData(newEntry, new EmitterBuffer(clip));
                        Entry.setState(newEntry, SoundCache.State.Done);
                        listener.onLoaded(clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized(Entry.getLock(newEntry)) {
                        Entry.setState(newEntry, SoundCache.State.Garbage);
                        listener.onError(e);
                    }
                }

            }
        });
        synchronized(LOCK) {
            ENTRIES.add(newEntry);
            ENTRIES_BY_PATH.put(path, newEntry);
        }

        TICK_LISTENER.activate();
    }

    /**
     * Returns a new clip for an entry that still has data, else null. It tests data rather than
     * state: in this class data is set together with Done (or before publication) and cleared
     * together with Garbage, so non-null data means a finished load.
     */
    public static SoundClip getLoadedEmitter(String path) {
        Entry entry = findEntry(path);
        if (entry != null) {
            synchronized(Entry.getLock(entry)) {
                if (Entry.getData(entry) != null) {
                    SoundClip clip = new SoundClip(Entry.getPath(entry), Entry.getData(entry));
                    Entry.getData(entry).addEmitter(clip);
                    return clip;
                }
            }
        }

        return null;
    }

    /**
     * Detaches every reference to the clip from the buffer found by the clip's path; the entry
     * stays until collectGarbage finds no emitters left. Unknown paths and entries without data
     * are ignored.
     */
    public static void release(SoundClip clip) {
        Entry entry = findEntry(clip.getPath());
        if (entry != null) {
            synchronized(Entry.getLock(entry)) {
                if (Entry.getData(entry) != null) {
                    Entry.getData(entry).removeEmitter(clip);
                }
            }
        }

    }

    /**
     * Sweeps ENTRIES under LOCK. A Done entry with no data, or whose emitter list is empty once
     * cleared references are pruned, becomes Garbage and loses its buffer; Garbage entries are
     * queued for removal, while Loading and Undefined ones are left alone. Example: references
     * [live, cleared] leave one and the entry stays; [cleared] alone removes it.
     */
    public static void collectGarbage() {
        // sample is null when ScriptBridge is disabled and is handed to ScriptBridge.apply either
        // way.
        ProfilerSample sample = ScriptBridge.isEnabled() ? ScriptBridge.find("Sound manager") : null;
        synchronized(LOCK) {
            for(int i = 0; i < ENTRIES.size(); ++i) {
                Entry entry = ENTRIES.get(i);
                synchronized(Entry.getLock(entry)) {
                    if (Entry.getState(entry) == SoundCache.State.Done) {
                        if (Entry.getData(entry) == null) {
                            Entry.setState(entry, SoundCache.State.Garbage);
                            GARBAGE.add(entry);
                        } else {
                            // The emitter list is locked because addEmitter and removeEmitter lock
                            // it too. Cleared references are gathered in DEAD_EMITTERS and removed
                            // after the index loop, so the loop never shifts the list under
                            // itself.
                            synchronized(EmitterBuffer.getEmitters(Entry.getData(entry))) {
                                for(int j = 0; j < EmitterBuffer.getEmitters(Entry.getData(entry)).size(); ++j) {
                                    WeakReference reference = (WeakReference)EmitterBuffer.getEmitters(Entry.getData(entry)).get(j);
                                    if (reference.get() == null) {
                                        DEAD_EMITTERS.add(reference);
                                    }
                                }

                                EmitterBuffer.getEmitters(Entry.getData(entry)).removeAll(DEAD_EMITTERS);
                                DEAD_EMITTERS.clear();
                                if (EmitterBuffer.getEmitters(Entry.getData(entry)).isEmpty()) {
                                    Entry.setState(entry, SoundCache.State.Garbage);
                                    Entry.setData(entry, null);
                                    GARBAGE.add(entry);
                                }
                            }
                        }
                    } else if (Entry.getState(entry) == SoundCache.State.Garbage) {
                        GARBAGE.add(entry);
                    }
                }
            }

            if (!GARBAGE.isEmpty()) {
                for(int i = 0; i < GARBAGE.size(); ++i) {
                    Entry garbage = GARBAGE.get(i);
                    ENTRIES.remove(garbage);
                    // The map entry is removed only if it is this very entry: after a failed async
                    // load, a reload puts a new entry under the same path, and the stale Garbage
                    // one must not evict it.
                    if (ENTRIES_BY_PATH.get(Entry.getPath(garbage)) == garbage) {
                        ENTRIES_BY_PATH.remove(Entry.getPath(garbage));
                    }
                }

                GARBAGE.clear();
            }

            // With nothing cached the tick module is switched off; the next load switches it on
            // again.
            if (ENTRIES.isEmpty()) {
                TICK_LISTENER.deactivate();
            }
        }

        ScriptBridge.apply(sample);
    }

    /**
     * Decoded data shared by the clips of one entry. Buffer, counts and sample rate come from the
     * clip it is built with, and emitters records every clip handed out through weak references,
     * so a clip that becomes unreachable without release still lets the entry be collected.
     */
    public static class EmitterBuffer {
        public final NativeFloatBuffer buffer;
        public int vertexCount = 0;
        public int stride = 0;
        public int sampleRate;
        public final List<WeakReference<SoundClip>> emitters = new ArrayList<WeakReference<SoundClip>>();

        public EmitterBuffer(SoundClip clip) {
            this.buffer = clip.getBuffer();
            this.vertexCount = clip.getVertexCount();
            this.stride = clip.getStride();
            this.sampleRate = clip.sampleRate;
            this.addEmitter(clip);
        }

        /**
         * Returns the live list, not a copy; callers must synchronize on it as collectGarbage
         * does.
         */
        public static List getEmitters(EmitterBuffer emitterBuffer) {
            return emitterBuffer.emitters;
        }

        public void addEmitter(SoundClip clip) {
            Objects.requireNonNull(clip, "emitter can't be null");
            synchronized(this.emitters) {
                this.emitters.add(new WeakReference(clip));
            }
        }

        public NativeFloatBuffer getBuffer() {
            return this.buffer;
        }

        public int getVertexCount() {
            return this.vertexCount;
        }

        public int getStride() {
            return this.stride;
        }

        /**
         * Removes every reference whose referent is this exact clip, compared by identity. After
         * each removal the scan resumes from clampIndex(index - 1) rather than from 0, and a pass
         * with no match ends the loop. Example: removing A from [A, B, A] takes three passes and
         * leaves [B].
         */
        public void removeEmitter(SoundClip clip) {
            Objects.requireNonNull(clip, "emitter can't be null");
            synchronized(this.emitters) {
                boolean searching = true;
                int start = 0;

                // remove every reference to the clip, resuming the scan next to the last removal
                while (searching) {
                    searching = false;

                    for(int index = start; index < this.emitters.size(); ++index) {
                        WeakReference reference = this.emitters.get(index);
                        if (reference.get() == clip) {
                            this.emitters.remove(reference);
                            start = MathUtil.clampIndex(index - 1);
                            searching = true;
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * One cache slot per load: key path, lifecycle state, shared buffer and its own lock object.
     * The static accessors do no locking, and setters return the value assigned; state and data
     * are accessed under getLock wherever another thread can reach the entry.
     */
    public static class Entry {
        public String path;
        public State state;
        public EmitterBuffer data;
        public final Object lock;

        public Entry() {
            // Starts Undefined with no data; every load path in this class sets the state before
            // publishing the entry.
            this.state = SoundCache.State.Undefined;
            this.data = null;
            this.lock = new Object();
        }

        public static String getPath(Entry entry) {
            return entry.path;
        }

        public static String setPath(Entry entry, String path) {
            return entry.path = path;
        }

        public static State getState(Entry entry) {
            return entry.state;
        }

        public static State setState(Entry entry, State state) {
            return entry.state = state;
        }

        public static EmitterBuffer getData(Entry entry) {
            return entry.data;
        }

        public static EmitterBuffer setData(Entry entry, EmitterBuffer data) {
            return entry.data = data;
        }

        public static Object getLock(Entry entry) {
            return entry.lock;
        }
    }

    /**
     * Loading while a worker decodes, Done once data is set, Garbage after a failed load or once
     * the last emitter is gone; Undefined is set nowhere but the Entry constructor.
     */
    public enum State {
        Done,
        Loading,
        Undefined,
        Garbage;

        private State() {
        }
    }

    /**
     * Callbacks of the async loads. onLoaded may run on the calling thread, on a WorkerPool thread
     * inside the entry lock, or from a scheduled Budget step; onError runs only on the worker
     * after a decode failure.
     */
    public interface LoadListener {
        void onLoaded(SoundClip clip);

        void onError(Throwable error);
    }
}
