/*
 * Stores many placed copies of a model, each a handle with position, rotation and scale, in a grid
 * of regions. Each region is keyed by the integer cell that the item's position falls in at the
 * current chunkWidth. A background thread loads the items from a data file plus per-chunk files. A
 * second thread bakes the child ModelRenderers into one mesh per material, and each chunk draws
 * those meshes at every item. update drives the cycle: it finds the terrain, starts loading,
 * starts a rebake, re-lays out regions when settings change, updates regions and registers with
 * the render lists. Items are also addressed by a flat index, counting through regions in list
 * order, then chunks, then items. dataFile is guarded by the loading monitor, region maps by
 * chunkLock, and chunk contents by each chunk's lock.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2;

import JAVARuntime.HPOP;

import android.content.Context;

import app.assets.AssetPaths;
import app.render.Renderer;
import app.text.Guid;

import render.RenderStats;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import brush.BrushSampler;

import inspector.Inspectable;

import assets.AssetLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import registry.ComponentDescriptor;
import registry.ComponentRegistry;

import hpop.Batcher;
import hpop.IndexDistance;
import hpop.MaterialGroup;
import instancing.InstanceSlot;
import instancing.RenderHandle;

import math.MathUtil;

import strings.StringUtils;

public class HPOPV2 extends Component {
    public static final String COMPONENT_NAME = "HPOPV2";
    /**
     * Shared by every instance; each instance's update ticks it, so with several components it
     * advances several times per frame.
     */
    public static final Batcher SCHEDULER = new Batcher();
    public static final Class<HPOPV2> HPOPV2_CLASS = HPOPV2.class;

    static {
        // Runs once when the class is initialised, so the registry can list this component under
        // COMPONENT_NAME.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return HPOPV2.HPOPV2_CLASS;
            }

            @Override
            public String getName() {
                return COMPONENT_NAME;
            }
        });
    }

    /**
     * Null until the background load publishes a result, and set back to null for an empty path;
     * reads and swaps happen under synchronized(loading), and checkDataLoaded throws while it is
     * null.
     */
    public DataFile dataFile;

    public Vertex vertex;
    public int selectedIndex;
    /**
     * Whether this instance is currently in Renderer.RenderLists; update adds it once baked,
     * onDestroy and onDisable remove it.
     */
    public boolean registered;

    public enum PendingOp { None, Add, Remove }

    @Inspectable
    private String dataFilePath;
    @Inspectable
    private int chunkWidth = 100;
    @Inspectable
    private int maxElementsPerChunk = 128;
    @Inspectable
    private int maxVerticesPerChunk = 1000000;
    @Inspectable
    private Tab tab = Tab.Data;
    @Inspectable
    public boolean enableMaxRenderDistance = true;
    @Inspectable
    public float maxRenderDistance = 250f;
    @Inspectable
    public boolean castShadow = false;
    @Inspectable
    public boolean dualFaceRenderer = false;
    /**
     * Maps a chunk's tag GUID to the asset-relative path of its .chunk file; loadDataFile fills it
     * from the data directory only while it is empty and usingMap is false.
     */
    @Inspectable
    private Map<Guid, Guid> chunkDataFiles = new HashMap<>();
    @Inspectable
    private boolean usingMap = false;
    /**
     * Held while regions are looked up or created and while items are added or removed, so two
     * threads cannot create two regions for one cell.
     */
    public final Object chunkLock = new Object();

    /**
     * Set by item edits (add, move, rotate, scale, remove) to note that stored data changed.
     */
    public final AtomicBoolean dirty = new AtomicBoolean();
    /**
     * True from startRebake until its thread finishes; update will not start a second bake while
     * it is set.
     */
    public final AtomicBoolean rebaking = new AtomicBoolean();
    /**
     * Filled by collectMaterials on the rebake thread; the map keyed by material lets renderers
     * sharing a material join one group, and the list keeps creation order for getSlots.
     */
    public final List<MaterialGroup> materialGroups = new ArrayList<>();
    public final Map<Material, MaterialGroup> materialGroupMap = new HashMap<>();

    public boolean distanceDisabled;
    /**
     * Largest distance from this object's global position to the far side of any baked group's
     * bounding sphere, recomputed on each rebake.
     */
    public float maxHeight;

    /**
     * Forces rebuildRegions on the next baked update even when the layout settings are unchanged.
     */
    public volatile boolean layoutDirty = false;
    public volatile boolean pendingRebake = false;
    /**
     * Set as soon as the first rebake is started, not when it finishes, so region updates and
     * registration can begin while the bake thread is still running.
     */
    public volatile boolean baked = false;
    /**
     * Set when an index walk fails part-way; the next baked update recomputes hpoCount by summing
     * chunk counts.
     */
    public final AtomicBoolean recountNeeded = new AtomicBoolean();
    /**
     * True while a load is in flight; the same object is the monitor that guards dataFile.
     */
    public final AtomicBoolean loading = new AtomicBoolean();
    /**
     * Path of the last load started; while it equals dataFilePath, the per-frame loadDataFile call
     * returns at once instead of reloading.
     */
    public String loadedPath;
    /**
     * Found once from the parent object in update and passed to every region update.
     */
    public STerrain terrain;
    public BrushSampler brushSampler;
    public enum Tab {Brush, Model, Data}

    @Inspectable public float brushSize = 50f;
    @Inspectable public float brushIntensity = 0.5f;
    @Inspectable public int selectedBrushID = 1;
    @Inspectable public boolean randomizeRotationX = false;
    @Inspectable public boolean randomizeRotationY = true;
    @Inspectable public boolean randomizeRotationZ = false;
    @Inspectable public Vector3 minScale = new Vector3(0.8f);
    @Inspectable public Vector3 maxScale = new Vector3(1.2f);

    public PendingOp pendingOp = PendingOp.None;
    /**
     * Created lazily by getRuntimeComponent when nothing has been set.
     */
    public JAVARuntime.Component nativeComponent;
    public boolean active = true;

    /**
     * onProgress is called from the loader thread after each chunk; onComplete is called either
     * directly from loadDataFile or from the task it posts through RenderStats.post.
     */
    public interface LoadListener {
        void onProgress(int current, int total);
        void onComplete();
    }
    public final Vector3 tempVector = new Vector3();

    /**
     * Per-thread scratch vectors, so code on the loader or bake thread and code on the caller's
     * thread do not share one instance.
     */
    public static ThreadLocal<Vector3> threadVectorA = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static ThreadLocal<Vector3> threadVectorB = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Only records the path; nothing is read until update calls loadDataFile.
     */
    public HPOPV2(String dataFilePath) {
        super(COMPONENT_NAME);
        this.dataFilePath = dataFilePath;
    }

    public HPOPV2() {
        super(COMPONENT_NAME);
    }
    /**
     * The item is removed from the region at its recorded coords, and a new handle is added in the
     * cell for its current position, copying rotation and scale. Callers must keep the returned
     * handle, not the old one. hpoCount is left as it is because one item leaves and one arrives.
     * The removal happens outside chunkLock; only region lookup or creation is inside it.
     */
    public final RenderHandle relocateItem(RenderHandle item) {
        Objects.requireNonNull(item);
        checkDataLoaded();

        // Remove from old region
        Coords oldKey = item.getCoords();
        Region oldRegion = dataFile.regionsByCoords.get(oldKey);
        if (oldRegion != null)
            oldRegion.removeItem(item);

        // Compute new key
        Vector3 pos = item.getPosition();
        float x = pos.getX(), y = pos.getY(), z = pos.getZ();
        // Rounding up puts a coordinate exactly on a boundary in the lower cell: with chunkWidth
        // 100, x=100 gives 1 and x=100.5 gives 2. For negative values, x=-150 gives ceil(-1.5) =
        // -1.
        int bx = (int)Math.ceil(x / chunkWidth);
        int by = (int)Math.ceil(y / chunkWidth);
        int bz = (int)Math.ceil(z / chunkWidth);
        Coords newKey = new Coords(bx, by, bz);

        Region newRegion;
        synchronized (chunkLock) {
            // A newly created region is also appended to regionList, so regions are listed in
            // creation order, and that order fixes the flat item indices.
            newRegion = dataFile.regionsByCoords.computeIfAbsent(
                    newKey, k -> {
                        Region r = new Region(k, HPOPV2.this);
                        dataFile.regionList.add(r);
                        return r;
                    }
            );
        }

        // Re-add with new hpo
        RenderHandle newItem = newRegion.addItem(pos, maxElementsPerChunk, maxVerticesPerChunk);
        newItem.setRotation(item.getRotation());
        newItem.setScale(item.getScale());

        dirty.set(true);
        return newItem;
    }
    /**
     * Everything runs under chunkLock, including the null check. hpoCount grows only when the
     * region accepts the item (non-null handle), but dirty is set either way, and the returned
     * handle may be null.
     */
    public RenderHandle addItemAt(Vector3 position) {
        checkDataLoaded();
        RenderHandle hpo;
        synchronized (chunkLock) {
            if (position == null)
                throw new NullPointerException();

            // compute cube coordinate
            float x = position.getX(), y = position.getY(), z = position.getZ();
            int bx = (int)Math.ceil(x / chunkWidth);
            int by = (int)Math.ceil(y / chunkWidth);
            int bz = (int)Math.ceil(z / chunkWidth);
            Coords key = new Coords(bx, by, bz);
            Region region = dataFile.regionsByCoords.computeIfAbsent(
                    key, k -> {
                        Region r = new Region(k, this);
                        dataFile.regionList.add(r);
                        return r;
                    }
            );

            // add hpo to the region
            hpo = region.addItem(position, maxElementsPerChunk, maxVerticesPerChunk);
            if (hpo != null){
                dataFile.hpoCount++;
            }

            dirty.set(true);
        }
        return hpo;
    }

    /**
     * Returns hpoCount read before the add, not a position looked up after it.
     */
    public int addItemAndGetIndex(Vector3 position) {
        checkDataLoaded();
        int idx = dataFile.hpoCount;
        addItemAt(position);
        return idx;
    }

    /**
     * The position is set on the old handle first, so relocateItem removes it from the cell in its
     * stored coords and re-adds it in the cell for newPos.
     */
    public RenderHandle moveItem(RenderHandle item, Vector3 newPos) {
        checkDataLoaded();
        item.setPosition(newPos);
        return relocateItem(item);
    }

    /**
     * The handle returned by moveItem is dropped, so callers working by index must look the item
     * up again.
     */
    public void moveItemByIndex(int index, Vector3 newPos) {
        moveItem(getItem(index), newPos);
    }

    public int getHPOCount() {
        checkDataLoaded();
        return dataFile.hpoCount;
    }

    public int getRegionCount() {
        checkDataLoaded();
        return dataFile.regionList.size();
    }

    /**
     * Runs each frame. Once dataFile is present, it waits through two updates, then starts a bake
     * when one is pending, none has been done, or the child tree changed. After a bake has been
     * started, it applies layout changes, updates regions, recounts if asked, and registers for
     * rendering.
     */
    @Override
    public void update(GameObject gameObject, boolean wasEnabled) {
        super.update(gameObject, wasEnabled);
        // Looked up only while terrain is still null; once found, every chunk is marked so it is
        // rebuilt against the terrain.
        if (terrain == null && gameObject != null && gameObject.getParent() != null) {
            terrain = gameObject.getParent().findComponent(ComponentKind.STerrain);
            if (terrain != null){
                markChunksForRebuild();
            }
        }
        SCHEDULER.tick();
        // Called every frame; it returns at once while a load is running or when dataFilePath
        // matches loadedPath.
        loadDataFile(new LoadListener() {
            @Override public void onProgress(int v, int m) {}
            @Override public void onComplete() {}
        });

        // Holding the loading monitor keeps the posted load result from replacing dataFile while
        // this frame works on it.
        synchronized (loading) {
            if (dataFile != null) {
                // frameCounter only counts once dataFile exists: 0 becomes 1, then 1 becomes 2,
                // and rebake decisions start on the third update.
                if(frameCounter >= 2){
                    boolean needsRebake = pendingRebake;
                    if (!baked){
                        needsRebake = true;
                    }
                    // The full child-tree scan runs only when nothing has already asked for a bake
                    // and no bake is running.
                    if(!needsRebake && !rebaking.get()){
                        needsRebake = needsRebake();
                    }
                    // pendingRebake is cleared before the bake starts, so a request made while it
                    // runs is kept for a later frame once rebaking clears.
                    if(needsRebake && !rebaking.get()){
                        pendingRebake = false;
                        startRebake();
                        baked = true;
                        markChunksForRebuild();
                    }
                }
                else {
                    frameCounter ++;
                }
                if(baked) {
                    boolean rebuild = layoutDirty;
                    // Any difference between the layout dataFile was built with and the current
                    // settings re-lays out all items.
                    if (dataFile.activeWidth != chunkWidth) rebuild = true;
                    if (dataFile.activeMaxElementsPerChunk != maxElementsPerChunk) rebuild = true;
                    if (dataFile.activeMaxVerticesPerChunk != maxVerticesPerChunk) rebuild = true;

                    if (rebuild) {
                        layoutDirty = false;
                        rebuildRegions();
                    }

                    for (int i = 0; i < dataFile.regionList.size(); i++) {
                        dataFile.regionList.get(i).update(this, terrain);
                    }
                    // compareAndSet clears the flag as it is read, so one request causes one
                    // recount.
                    if (recountNeeded.compareAndSet(true, false)) {
                        dataFile.hpoCount = 0;
                        for (int i = 0; i < dataFile.regionList.size(); i++) {
                            Region region = dataFile.regionList.get(i);
                            for (int c = 0; c < region.getChunkCount(); c++) {
                                Chunk chunk = region.getChunk(c);
                                dataFile.hpoCount += chunk.getCount();
                            }
                        }
                    }
                    // Registers with the render lists once; onDestroy and onDisable clear the
                    // flag so the next enabled refresh registers again.
                    if (!registered) {
                        Renderer.RenderLists.addHpop(this);
                        registered = true;
                    }
                }
            }
        }
    }

    public int frameCounter = 0;
    /**
     * The handle is changed in place and stays valid, because the cell depends only on position.
     */
    public RenderHandle rotateItem(RenderHandle item, Quaternion newRot) {
        checkDataLoaded();
        item.setRotation(newRot);
        dirty.set(true);
        return item;
    }

    public void rotateItemByIndex(int index, Quaternion newRot) {
        rotateItem(getItem(index), newRot);
    }

    /**
     * Finds the item by adding chunk counts until the running total passes the index. With chunk
     * counts 3 then 5, index 4 skips the first chunk (offset becomes 3) and hits the second at
     * local 1. Any failure inside the chunk is reported as IndexOutOfBoundsException. So is an
     * index at or past the total.
     */
    public void deleteHPO(int index) {
        checkDataLoaded();
        if (index < 0) {
            throw new IndexOutOfBoundsException("" + index);
        }
        int offset = 0;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                if (offset + chunk.getCount() > index) {
                    int local = index - offset;
                    try {
                        RenderHandle item = chunk.getItem(local);
                        removeItem(item);
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                        throw new IndexOutOfBoundsException("" + index);
                    }
                }
                offset += chunk.getCount();
            }
        }
        throw new IndexOutOfBoundsException("" + index);
    }

    /**
     * The caller's list is sorted in place by index and reversed, so items are deleted highest
     * index first; the first failure stops the loop and the remaining indices are not deleted.
     */
    public void deleteHPOs(List<IndexDistance> dist) {
        Collections.sort(dist, new Comparator<IndexDistance>() {
            @Override
            public int compare(IndexDistance o1, IndexDistance o2) {
                return Integer.compare(o1.index, o2.index);
            }
        });
        Collections.reverse(dist);
        for (int i = 0; i < dist.size(); i++) {
            IndexDistance indexDistance = dist.get(i);
            try {
                deleteHPO(indexDistance.index);
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Like rotateItem, only the handle changes; the item stays in its cell.
     */
    public RenderHandle scaleItem(RenderHandle item, Vector3 newScale) {
        checkDataLoaded();
        item.setScale(newScale);
        dirty.set(true);
        return item;
    }

    public void scaleItemByIndex(int index, Vector3 newScale) {
        scaleItem(getItem(index), newScale);
    }

    /**
     * Walks every direct child's subtree. Any exception counts as needing a rebake rather than
     * being ignored.
     */
    public final boolean needsRebake() {
        for (int i = 0; i < gameObject.getChildCount(); i++) {
            try {
                if (objectNeedsRebake(gameObject.getChild(i)))
                    return true;
            }catch (Exception e){
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * A disabled object, with its whole subtree, is skipped, and renderers without material or
     * vertex are ignored; both match what collectMaterials gathers. A rebake is needed when a
     * material has no group yet, or when a renderer's matrix or vertex hash differs from the one
     * its group stored.
     */
    public final boolean objectNeedsRebake(GameObject go) {
        if (!go.isEnabled()) return false;
        for (int i = 0; i < go.getComponentCount(); i++) {
            Component c = go.getComponent(i);
            if (c instanceof ModelRenderer) {
                ModelRenderer mr = (ModelRenderer) c;
                if (mr.material == null || mr.getVertex() == null)
                    continue;
                if (!materialGroupMap.containsKey(mr.material))
                    return true;
                MaterialGroup g = materialGroupMap.get(mr.material);
                if (g.matrixHashes.get(mr).intValue() != mr.renderMatrixHash)
                    return true;
                if (g.vertexHashes.get(mr).intValue() != mr.getVertex().getHash())
                    return true;
            }
        }
        for (int i = 0; i < go.getChildCount(); i++) {
            if (objectNeedsRebake(go.getChild(i)))
                return true;
        }
        return false;
    }

    @Override
    public String getTypeName() {
        return "HPOP";
    }

    @Override
    public ComponentKind getKind() {
        return ComponentKind.HPOPV2;
    }

    /**
     * Unregisters so the render lists stop holding this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            Renderer.RenderLists.removeHpop(this);
            registered = false;
        }
    }

    /**
     * Clearing registered here makes the next baked update add the instance back to the render
     * lists.
     */
    @Override
    public void onDisable(GameObject gameObject, boolean wasEnabled) {
        super.onDisable(gameObject, wasEnabled);
        if (registered) {
            Renderer.RenderLists.removeHpop(this);
            registered = false;
        }
    }

    /**
     * The region is found from the item's current position, not its stored coords. If no region
     * exists for that cell, nothing is removed and hpoCount is unchanged.
     */
    public void removeItem(RenderHandle item) {
        checkDataLoaded();
        synchronized (chunkLock) {
            if (item == null)
                throw new NullPointerException();

            Vector3 pos = item.getPosition();
            float x = pos.getX(), y = pos.getY(), z = pos.getZ();
            int bx = (int)Math.ceil(x / chunkWidth);
            int by = (int)Math.ceil(y / chunkWidth);
            int bz = (int)Math.ceil(z / chunkWidth);

            Coords key = new Coords(bx, by, bz);
            Region region = dataFile.regionsByCoords.get(key);
            if (region != null) {
                dataFile.hpoCount --;
                region.removeItem(item);
                dirty.set(true);
            }
        }
    }

    /**
     * Only stores the value; existing items are moved by rebuildRegions on the next baked update.
     * The same holds for the two limits below.
     */
    public void setChunkWidth(int width) {
        this.chunkWidth = width;
    }

    public int getChunkWidth() {
        return chunkWidth;
    }

    public void setMaxElementsPerChunk(int max) {
        this.maxElementsPerChunk = max;
    }

    public int getMaxElementsPerChunk() {
        return maxElementsPerChunk;
    }

    public void setMaxVerticesPerChunk(int max) {
        this.maxVerticesPerChunk = max;
    }

    public int getMaxVerticesPerChunk() {
        return maxVerticesPerChunk;
    }

    /**
     * Only one load runs at a time: a call made while loading returns without calling the
     * listener. loadedPath is set before the work starts, so the per-frame call from update does
     * not start a second load of the same path. A null or empty path clears dataFile instead.
     */
    public void loadDataFile(final LoadListener listener) {
        if (!loading.compareAndSet(false, true)) return;
        if (loadedPath != null && loadedPath.equals(dataFilePath)) {
            loading.set(false);
            if (listener != null) listener.onComplete();
            return;
        }
        loadedPath = dataFilePath;
        if (dataFilePath == null || dataFilePath.isEmpty()) {
            synchronized (loading) {
                dataFile = null;
            }
            loading.set(false);
            if (listener != null) listener.onComplete();
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or unreadable data file becomes an empty DataFile, so a result is
                // always published.
                DataFile loaded = DataFile.load(dataFilePath);
                if (loaded == null) {
                    loaded = new DataFile();
                }
                final DataFile result = loaded;
                if(result.regionList != null) {
                    // dataFilePath is treated as a directory: each entry ending in .chunk is keyed
                    // by the second ':'-separated part of its name, without extension, and mapped
                    // to its path relative to the asset root.
                    if(chunkDataFiles.isEmpty() && !usingMap){
                        File file = StringUtils.getFile(dataFilePath);
                        if(file.exists()){
                            File[] list = file.listFiles();
                            if(list != null){
                                for (int i = 0; i < list.length; i++) {
                                    File entry = list[i];
                                    if(entry.getName().endsWith(".chunk")){
                                        String stripped = StringUtils.removeExtension(entry.getName());
                                        String[] split = stripped.split(":");
                                        String dataPath = entry.getAbsolutePath().replace(AssetPaths.getAssetPath() + "/", "");
                                        chunkDataFiles.put(new Guid(split[1]), new Guid(dataPath));
                                    }

                                }
                            }
                        }
                    }
                    // A first pass updates each region's center and counts chunks, so progress has
                    // a total before any chunk is read.
                    int total = 0;
                    for (int i = 0; i < result.regionList.size(); i++) {

                        Region r = result.regionList.get(i);
                        r.updateCenter(HPOPV2.this);
                        for (int c = 0; c < r.getChunkCount(); c++) {
                            r.getChunk(c);
                            total++;
                        }
                    }

                    // A chunk without a mapped file keeps its existing contents. A chunk that
                    // fails to load is logged and skipped, and the finally block still advances
                    // progress, so loadedCount reaches total.
                    int loadedCount = 0;
                    for (int i = 0; i < result.regionList.size(); i++) {
                        Region r = result.regionList.get(i);
                        for (int c = 0; c < r.getChunkCount(); c++) {
                            Chunk chunk = r.getChunk(c);
                            try{
                                Guid chunkDataFile = chunkDataFiles.get(new Guid(chunk.getTag()));
                                if (chunkDataFile != null){
                                    HpopV2Serializer.loadFromInputStream(AssetLoader.open(chunkDataFile.toString()), chunk, new HpopV2Serializer.ProgressListener() {
                                        @Override
                                        public void setProgress(float progress) {

                                        }
                                    });
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                loadedCount++;
                                if (listener != null) {
                                    listener.onProgress(loadedCount, total);
                                }
                            }
                        }
                    }
                }

                // The result is published through RenderStats.post. dataFile is swapped under the
                // loading monitor before loading is cleared, so checkDataLoaded reports loading
                // until the swap.
                RenderStats.post(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        synchronized (loading) {
                            dataFile = result;
                        }
                        loading.set(false);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Rebuilds the material groups on a new thread from the enabled child tree, bakes each, and
     * tracks maxHeight. For example, a group whose bounds center is 10 units away with radius 3
     * gives a height of 13. rebaking is cleared at the end of the thread.
     */
    public final void startRebake() {
        rebaking.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                materialGroups.clear();
                materialGroupMap.clear();

                for (int i = 0; i < gameObject.getChildCount(); i++) {
                    GameObject go = gameObject.getChild(i);
                    collectMaterials(go);
                }
                maxHeight = 0;
                Vector3 position = gameObject.transform.getGlobalPosition();
                for (int i = 0; i < materialGroups.size(); i++) {
                    MaterialGroup matGroup = materialGroups.get(i);
                    matGroup.bake();
                    // Groups that produced no vertices are left out of the height calculation.
                    if(matGroup.getBakedVertex() == null || matGroup.getBakedVertex().getVertices() == null){
                        continue;
                    }
                    float height = matGroup.getBakedVertex().getBounds().getCenter().distance(position.getX(), position.getY(), position.getZ()) + matGroup.getBakedVertex().getBounds().getRadius();
                    maxHeight = MathUtil.max(maxHeight, height);
                }
                rebaking.set(false);
            }


        }).start();
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component nativeComponent) {
        this.nativeComponent = nativeComponent;
    }

    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        if (nativeComponent == null) {
            nativeComponent = new HPOP(this);
        }
        return nativeComponent;
    }

    /**
     * Recurses through children, skipping disabled objects with their subtrees; each distinct
     * material (by map equality) gets one group, created on first sight.
     */
    public final void collectMaterials(GameObject go) {
        if (!go.isEnabled()) return;
        for (int i = 0; i < go.getComponentCount(); i++) {
            Component c = go.getComponent(i);
            if (c instanceof ModelRenderer) {
                ModelRenderer mr = (ModelRenderer) c;
                if (mr.material == null || mr.getVertex() == null)
                    continue;
                materialGroupMap.computeIfAbsent(mr.material,
                                k -> {
                                    MaterialGroup g = new MaterialGroup(HPOPV2.this, k);
                                    materialGroups.add(g);
                                    return g;
                                })
                        .addRenderer(mr);
            }
        }
        for (int i = 0; i < go.getChildCount(); i++)
            collectMaterials(go.getChild(i));
    }

    /**
     * Returns quietly before any data is loaded; called when the terrain is found and after a bake
     * is started.
     */
    public void markChunksForRebuild() {
        if (dataFile == null || dataFile.regionList == null) return;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region r = dataFile.regionList.get(i);
            for (int c = 0; c < r.getChunkCount(); c++) {
                r.getChunk(c).markRebuild();
            }
        }
    }

    /**
     * The active layout is recorded first, so the next update does not rebuild again. Every item
     * is then re-added through addItemAt under the current width and limits, which hands out new
     * handles and copies rotation and scale. If a chunk shrinks during the walk, that chunk is
     * abandoned and a recount is requested.
     */
    public final void rebuildRegions() {
        dataFile.activeWidth = chunkWidth;
        dataFile.activeMaxVerticesPerChunk = maxVerticesPerChunk;
        dataFile.activeMaxElementsPerChunk= maxElementsPerChunk;
        // The old regions are copied before clearing so their items can be re-added under the new
        // layout through addItemAt, which counts each again.
        List<Region> old = new ArrayList<>(dataFile.regionList);
        dataFile.regionList.clear();
        dataFile.regionsByCoords.clear();
        dataFile.hpoCount = 0;

        for (int i = 0; i < old.size(); i++) {
            Region r = old.get(i);
            for (int c = 0; c < r.getChunkCount(); c++) {
                Chunk chunk = r.getChunk(c);
                synchronized (chunk.lock) {
                    for (int j = 0; j < chunk.getCount(); j++) {
                        try {
                            RenderHandle h = chunk.getItem(j);
                            RenderHandle newItem = addItemAt(h.getPosition());
                            newItem.setRotation(h.getRotation());
                            newItem.setScale(h.getScale());
                        } catch (IndexOutOfBoundsException e) {
                            recountNeeded.set(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Distances are compared squared on the XZ plane, inclusive. With radius 5 the limit is 25, so
     * an item 3 along X and 4 along Z is included. globalIndex advances even when an item fails,
     * so returned indices line up with getItem.
     */
    public List<IndexDistance> findWithinRadiusXZ(Vector3 center, float radius) {
        checkDataLoaded();
        List<IndexDistance> out = new ArrayList<>();
        float maxDistSq = radius * radius;
        int globalIndex = 0;

        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                synchronized (chunk.lock) {
                    for (int j = 0; j < chunk.getCount(); j++) {
                        try {
                            RenderHandle h = chunk.getItem(j);
                            float distSq = h.getPosition().distanceSquaredXZ(center);

                            if (distSq <= maxDistSq) {
                                out.add(new IndexDistance(globalIndex, distSq));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            recountNeeded.set(true);
                        }
                        globalIndex++;
                    }
                }
            }
        }

        return out;
    }

    public Region getRegion(int index) {
        checkDataLoaded();
        return dataFile.regionList.get(index);
    }

    public boolean isRenderDistanceActive() {
        return enableMaxRenderDistance && !distanceDisabled;
    }

    /**
     * Same walk and index numbering as findWithinRadiusXZ, using full 3D squared distance.
     */
    public List<IndexDistance> findWithinRadius3D(Vector3 center, float radius) {
        checkDataLoaded();
        List<IndexDistance> out = new ArrayList<>();
        float maxDistSq = radius * radius;
        int globalIndex = 0;

        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                synchronized (chunk.lock) {
                    for (int j = 0; j < chunk.getCount(); j++) {
                        try {
                            RenderHandle h = chunk.getItem(j);
                            float distSq = h.getPosition().distanceSquared(center);

                            if (distSq <= maxDistSq) {
                                out.add(new IndexDistance(globalIndex, distSq));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            recountNeeded.set(true);
                        }
                        globalIndex++;
                    }
                }
            }
        }

        return out;
    }

    /**
     * The rectangle lies on the XZ plane, with Vector2.y as Z and inclusive bounds; the stored
     * distance is squared from the rectangle's center. For min (0,0), max (10,20), an item at x=4,
     * z=13 gives dx=-1, dz=3, distSq=10. If min exceeds max on an axis, nothing matches.
     */
    public List<IndexDistance> findInRect(Vector2 rectMin, Vector2 rectMax) {
        checkDataLoaded();
        List<IndexDistance> out = new ArrayList<>();
        int globalIndex = 0;
        Vector2 min = rectMin;
        Vector2 max = rectMax;

        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                synchronized (chunk.lock) {
                    for (int j = 0; j < chunk.getCount(); j++) {
                        try {
                            RenderHandle h = chunk.getItem(j);
                            Vector3 pos = h.getPosition();

                            if (pos.getX() >= min.x && pos.getX() <= max.x && pos.getZ() >= min.y && pos.getZ() <= max.y) {
                                float dx = pos.getX() - (min.x + max.x) * 0.5f;
                                float dz = pos.getZ() - (min.y + max.y) * 0.5f;
                                float distSq = dx * dx + dz * dz;
                                out.add(new IndexDistance(globalIndex, distSq));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            recountNeeded.set(true);
                        }
                        globalIndex++;
                    }
                }
            }
        }

        return out;
    }

    /**
     * Separates the two null cases: a load still running, and no data at all.
     */
    public final void checkDataLoaded() {
        synchronized (loading) {
            if (dataFile == null) {
                if(loading.get()){
                    throw new RuntimeException("Datafile stills loading");
                }
                throw new RuntimeException("Theres no data file attached to this HPOP");
            }
        }
    }

    /**
     * Uses the same region/chunk offset walk as deleteHPO; the three getters below repeat it and
     * return one field of the found handle.
     */
    public RenderHandle getItem(int index) {
        checkDataLoaded();
        if (index < 0) {
            throw new IndexOutOfBoundsException("" + index);
        }
        int offset = 0;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                if (offset + chunk.getCount() > index) {
                    int local = index - offset;
                    return chunk.getItem(local);
                }
                offset += chunk.getCount();
            }
        }
        throw new IndexOutOfBoundsException("" + index);
    }

    public Vector3 getPosition(int index) {
        checkDataLoaded();
        if (index < 0) {
            throw new IndexOutOfBoundsException("" + index);
        }
        int offset = 0;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                if (offset + chunk.getCount() > index) {
                    int local = index - offset;
                    return chunk.getItem(local).getPosition();
                }
                offset += chunk.getCount();
            }
        }
        throw new IndexOutOfBoundsException("" + index);
    }

    public Quaternion getRotation(int index) {
        checkDataLoaded();
        if (index < 0) {
            throw new IndexOutOfBoundsException("" + index);
        }
        int offset = 0;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                if (offset + chunk.getCount() > index) {
                    int local = index - offset;
                    return chunk.getItem(local).getRotation();
                }
                offset += chunk.getCount();
            }
        }
        throw new IndexOutOfBoundsException("" + index);
    }

    public Vector3 getScale(int index) {
        checkDataLoaded();
        if (index < 0) {
            throw new IndexOutOfBoundsException("" + index);
        }
        int offset = 0;
        for (int i = 0; i < dataFile.regionList.size(); i++) {
            Region region = dataFile.regionList.get(i);
            for (int c = 0; c < region.getChunkCount(); c++) {
                Chunk chunk = region.getChunk(c);
                if (offset + chunk.getCount() > index) {
                    int local = index - offset;
                    return chunk.getItem(local).getScale();
                }
                offset += chunk.getCount();
            }
        }
        throw new IndexOutOfBoundsException("" + index);
    }


    /**
     * Only the data path is carried over; every other setting starts at its default.
     */
    @Override
    public Component clone() {
        return new HPOPV2(dataFilePath);
    }

    /**
     * One slot per baked material group: its baked mesh, drawn with its material, is what each
     * chunk places at every item. Groups that baked nothing are left out.
     */
    public List<InstanceSlot> getSlots() {
        List<InstanceSlot> slots = new ArrayList<>();
        for (int i = 0; i < materialGroups.size(); i++) {
            MaterialGroup group = materialGroups.get(i);
            if (group.getBakedVertex() != null)
                slots.add(new InstanceSlot(group.getMaterial(), group.getBakedVertex()));
        }
        return slots;
    }

    /**
     * Returns the live list that the rebake thread clears and refills, not a copy.
     */
    public List<MaterialGroup> getMaterialGroups() {
        return materialGroups;
    }
}
