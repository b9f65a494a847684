/*
 * Implements an editable heightfield terrain component whose heights and per-layer blend weights
 * live in a TerrainData loaded from the dataFile asset. The terrain is split into a square grid of
 * TerrainColliderSet chunks plus a set of TerrainLod levels, both rebuilt from the resolution
 * settings in update and preload. Brush methods edit the height grid or the layer weight maps in
 * place and then release or invalidate the chunks they touch. When the two grass and rock layers
 * exist, height brushes also repaint them by slope. Chunk collision shapes reach the physics body
 * only through the pendingAttach and pendingDetach queues, which physicsUpdate drains, while
 * update runs queued background tasks one at a time on a single worker thread.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain;

import JAVARuntime.Point2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import timing2.FrameTimer;
import render.RenderStats;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.assets.AssetPaths;
import brush.BrushSampler;
import app.geometry.Matrix4;
import app.heightfield.Dimensions;
import app.heightfield.HeightData;
import app.heightfield.TerrainLod;
import host.EngineHost;
import app.text.Guid;
import engine.loading.BitmapLoader;
import inspector.Inspectable;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import registry.ComponentDescriptor;
import registry.ComponentRegistry;
import app.render.Renderer.RenderLists;
import app.math.FloatBinaryFunction;
import app.math.RadialSampler;
import com.bulletphysics.linearmath.Transform;
import app.layers.LayerMap;
import assets.AssetLoader;
import strings.StringUtils;
import app.scene2.ProgressReporter;
import terrain.collision.TerrainColliderSet;
import terrain.collision.TerrainMeshBuffers;
import app.terrain.TerrainData;
import math.MathUtil;
import mathutil.MatrixUtil;
import mathutils.RandomRanges;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

/**
 * Terrain component. Positions are local offsets from the transform origin, and the footprint is a
 * width by width square in X and Z. Heights are stored normalized and scaled by maxHeight when
 * converted to world units.
 */
public class STerrain extends Component {
    @Override
    public void start(GameObject baseGameObject, boolean recursive) {
        super.start(baseGameObject, recursive);
        lastMaxHeight = maxHeight;
        lastColliderHeight = colliderHeight;
    }
    @Override
    public JAVARuntime.Component getRuntimeComponent() {
        // The runtime wrapper is created lazily on the first call and the same instance is
        // returned afterwards, unless setRuntimeComponent replaces it.
        if (runtimeComponent == null)runtimeComponent = new JAVARuntime.STerrain(this);
        return runtimeComponent;
    }

    @Override
    public void setRuntimeComponent(JAVARuntime.Component component) {
        runtimeComponent = component;
    }

    /**
     * The layer cap depends on the shader: 10 for Simple and 6 for NormalMap. Any other value,
     * including a null shader before update has replaced it with Simple, throws. canAddLayer
     * compares the current layer count against this cap.
     */
    public int getMaxLayers(){
        if (shader==ShaderType.Simple){
            return SIMPLE_LAYER_LIMIT;
        }else if (shader == ShaderType.NormalMap){return NORMAL_MAP_LAYER_LIMIT;}
        throw new RuntimeException("The type " +shader + " was not registered here!");
    }
    public int getPriority() {
        return 4;
    }
    /**
     * Converts a world position to height-grid indices. The offset from the terrain origin divided
     * by width gives 0..1, and multiplying by resolution gives the cell. With width 256,
     * resolution 256 and origin x 0, world x 100.7 gives cell 100. Only the transform position is
     * used, which is why update keeps rotation and scale at identity. Results are clamped into
     * 0..resolution - 1.
     */
    public Point2 toGridPoint(Vector3 worldPosition) {
        Vector3 localPosition =   worldPosition.subtract(gameObject.transform.getPosition());
        localPosition.divideLocal(width);
        int x = (int) (localPosition.getX() * resolution);
        int z = (int) (localPosition.getZ() * resolution);
        return new Point2(
                MathUtil.clamp(0, x, resolution - 1),
                MathUtil.clamp(0, z, resolution - 1)
        );
    }
    /**
     * Returns world-space Y at a world position as the normalized height times maxHeight plus the
     * transform Y. For example, a stored 0.5 with maxHeight 200 and transform Y 10 gives 110.
     * Positions outside the footprint throw IndexOutOfBoundsException. A terrain without data
     * reads height 0, so the result is just the transform Y.
     */
    public float getWorldHeight(Vector3 worldPosition) {
        if (!isInsideBounds(worldPosition)) {
            throw new IndexOutOfBoundsException("Outside terrain");
        }

        // isInsideBounds accepts x equal to width, which would map to cell resolution; toGridPoint
        // clamps that case to resolution - 1.
        Point2 g = toGridPoint(worldPosition);

        return getHeight(g.getX(), g.getY()) * maxHeight + gameObject.transform.getY();
    }

    /**
     * The bounds check is inclusive at both ends and ignores Y. With the origin at x 0 and width
     * 256, x 0 and x 256 are inside and x 256.1 is outside.
     */
    public boolean isInsideBounds(Vector3 worldPosition) {
        Vector3 p = worldPosition.subtract(gameObject.transform.getPosition());
        if (p.getX() < 0 || p.getX() > width) return false;
        if (p.getZ() < 0 || p.getZ() > width) return false;
        return true;
    }

    /**
     * The worker slot for background tasks. Reads and writes happen under the taskQueue lock.
     * workerThread is non-null while a task runs, and that blocks update from starting another
     * one.
     */
    public Runnable currentTask;
    public Thread workerThread;
    public boolean hasTerrainData() {
        return terrainData!=null;
    }

    /**
     * Returns the raw normalized sample at grid cell (x, z), or 0 when there is no terrain data.
     * The call goes through getHeightMap, so it can also mark the terrain dirty if the data had to
     * be brought to the current resolution.
     */
    public float getHeight(int x, int z) {
        HeightData h = getHeightMap();
        if (h != null) return h.get(x, z);
        return 0;
    }

    /**
     * Defaults for a new terrain. With 16 chunks the grid is ceil(sqrt(16)) = 4 chunks per side,
     * so a 256 resolution gives 64 samples per chunk.
     */
    public static final String TYPE_NAME = "STerrain";
    public static final int DEFAULT_RESOLUTION = 256;
    public static final int DEFAULT_LAYERS_RESOLUTION = 256;
    public static final int DEFAULT_WIDTH = 256;
    public static final int DEFAULT_MAX_HEIGHT = 200;
    public static final int DEFAULT_MAX_CHUNKS = 16;
    public static final int DEFAULT_RENDER_LEVELS = 4;
    /**
     * These two caps are what getMaxLayers returns for the Simple and NormalMap shaders.
     */
    public static final int SIMPLE_LAYER_LIMIT = 10;
    public static final int NORMAL_MAP_LAYER_LIMIT = 6;

    public enum ShaderType{
        Simple,
        NormalMap
    }
    public enum TerrainTab {
        RaiseLower,
        Layers,
        Data
    }

public enum ColliderMode {BlockGame,Async}

    public enum BrushMode {
        Raise,
        Smooth,
        Paint,
        Level
    }

    public static final Class TERRAIN_CLASS = STerrain.class;

    static {
        // Runs once when the class is initialized and registers a descriptor that exposes this
        // class under TYPE_NAME.
        ComponentRegistry.register(new ComponentDescriptor() {
            @Override
            public Class getComponentClass() {
                return STerrain.TERRAIN_CLASS;
            }

            @Override
            public String getName() {
                return TYPE_NAME;
            }
        });
    }

    /**
     * Resolution of the terrain
     */
    @Inspectable
    public int resolution = DEFAULT_RESOLUTION;
    /**
     * The resolution of layers
     */
    @Inspectable
    public int layersResolution = DEFAULT_LAYERS_RESOLUTION;
    /**
     * Side length of the square footprint in world units. It converts world offsets to grid cells
     * through offset / width * resolution.
     */
    @Inspectable
    public float width = DEFAULT_WIDTH;
    /**
     * Target chunk count. Chunks per side is ceil(sqrt(maxChunks)), so 10 gives 4 per side, the
     * same as 16. setMaxChunks clamps the value to 4..32, but the inspector writes the field
     * directly.
     */
    @Inspectable
    private int maxChunks = DEFAULT_MAX_CHUNKS;
    /**
     * Sample count of the coarsest LOD level. createLodLevel interpolates from the chunk
     * resolution down to this value.
     */
    @Inspectable
    public int minChunkResolution = 8;
    /**
     * Number of LOD levels. Changing it makes rebuildLod release and recreate every level on the
     * next update.
     */
    @Inspectable
    public int renderLevels = DEFAULT_RENDER_LEVELS;
    /**
     * Distance settings stored and exposed through getters and setters. Nothing in this class uses
     * them in a calculation.
     */
    @Inspectable
    public float minDistance = 100;
    @Inspectable
    public float maxDistance = 600;
    /**
     * The height scale
     */
    @Inspectable
    public float maxHeight = DEFAULT_MAX_HEIGHT;
    /**
     * Multiplier applied to the averaged red channel during heightmap import. With 0.25, a fully
     * red pixel becomes normalized height 0.25, or 50 world units at maxHeight 200.
     */
    @Inspectable
    public float importHeightMapHeight = 0.25f;
    @Inspectable
    public InspectorEditor dataEditor = new InspectorEditor();
    /**
     * Ordered layer list. Its indices match terrainData.getLayerMapAt, which paintLayerMix and
     * paintLayerBrush rely on. Several methods also synchronize on this list as a lock.
     */
    @Inspectable
    private final List<TerrainLayer> layers = new ArrayList<>();
    @Inspectable
    public ShaderType shader = ShaderType.NormalMap;
    @Inspectable
    private int layersEditorScroll = 0;
    @Inspectable
    public TerrainTab tab = TerrainTab.RaiseLower;
    @Inspectable
    public ColliderMode chunkFirstCollider = ColliderMode.BlockGame,chunkNextCollider= ColliderMode.Async;
    @Inspectable
    public boolean enableCollision=true;
    /**
     * When this value or maxHeight changes, update cancels the pending build of every chunk.
     */
    @Inspectable
    public float colliderHeight=1;
    /**
     * When set and collision is enabled, update recomputes colliderReady each frame as true only
     * if every chunk reports a collider.
     */
    @Inspectable
    public boolean pathFinderCollider=false;
    @Inspectable
    public InspectorEditor chunksEditor = new InspectorEditor();

    public boolean ownsData=false;
    public TerrainData terrainData;


    /**
     * Layer additions and removals are queued here and applied by update only while terrainData is
     * present. Any removal triggers a weight renormalization and marks chunk layers stale.
     */
    public final List<TerrainLayer> pendingLayersToAdd = new ArrayList<>();
    public final List<TerrainLayer> pendingLayersToRemove = new ArrayList<>();

    public int selectedLayer;

    /**
     * loadTerrainData compares dataFile with lastDataFile to decide whether to load again.
     */
    @Inspectable
    public Guid dataFile;
    public Guid lastDataFile;

    /**
     * The controller and compound shape that chunk shapes are currently attached to. physicsUpdate
     * detaches everything when either of them changes.
     */
    public PhysicsController colliderController;
    public CompoundShape collisionBody;
    public final List<TerrainMeshBuffers> attachedChunks = new ArrayList<>();
    /**
     * Collision hand-off queues. pendingAttach and pendingDetach fill up from any thread and are
     * drained by physicsUpdate. Chunks detached by detachPhysics go back into pendingAttach.
     */
    public final List<TerrainMeshBuffers> pendingAttach = new ArrayList<>();
    public final List<TerrainMeshBuffers> pendingDetach = new ArrayList<>();
    /**
     * Identity transform used for every chunk child shape added to the compound body.
     * physicsUpdate resets it to identity before each pass.
     */
    public final Transform physicsSync = new Transform();
    public JAVARuntime.Component runtimeComponent;
    /**
     * FIFO of background jobs, also used as the lock for workerThread and currentTask.
     */
    public final Deque<Runnable> taskQueue = new ArrayDeque<>();
    /**
     * Chunk grid, stored x-major: index = x * chunksPerSide + y, as built by rebuildChunks.
     */
    public final List<TerrainColliderSet> chunks = new ArrayList<>();
    /**
     * Build parameters of the current chunk grid. The -1 start values force the first
     * rebuildChunks call to build.
     */
    public int cachedResolution = -1;
    public int cachedChunkResolution = -1;
    public int cachedMinChunkResolution = -1;
    /**
     * LOD meshes indexed 0..renderLevels-1, with level 0 the finest. The array is null until
     * rebuildLod runs.
     */
    public TerrainLod[] lodLevels;
    /**
     * Used only as a monitor while the parallel LOD build writes into lodLevels.
     */
    public final AtomicBoolean lodLock = new AtomicBoolean();
    public int cachedLodResolution = -1;
    public boolean registered = false;
    /**
     * Transform version last copied into renderMatrix. update copies the transform again only when
     * the version differs.
     */
    public int transformCache = -1;
    public final float[] renderMatrix = new float[16];
    public final Dimensions chunkParams = new Dimensions();
    public String[] tags;
    /**
     * Collision-related render gate. Each height brush sets dirtyTimer to dirtyDelay, which is 2.
     * While collision is enabled, update subtracts the frame delta and keeps readyToRender false
     * until the timer reaches zero. At about 0.016 s per frame that takes roughly 125 frames.
     */
    public boolean readyToRender = true;
    public float dirtyTimer = 0;
    public float dirtyDelay = 2;

    /**
     * Snapshots compared in update to detect edits of colliderHeight and maxHeight.
     */
    public float lastColliderHeight;

    public float lastMaxHeight;
    /**
     * Normalized spacing between samples inside one chunk, 1 / (chunkResolution - 1). For 64
     * samples that is 1/63.
     */
    public float chunkStep;
    public boolean colliderReady;
    // dirty when the terrain modified
    public boolean dirty;

    public STerrain() {
        super(TYPE_NAME);
    }


    /**
     * Builds a terrain with one Grass-role layer and one Rock-role layer. Those are the two roles
     * the height brushes and the importer look up for slope-based repainting.
     */
    public static STerrain createDefaultTerrain() {
        STerrain s = new STerrain();
        s.layers.add(new TerrainLayer(new Guid("GrassLayer"),"grass001",TerrainLayer.LayerUse.Grass,4));
        s.layers.add(new TerrainLayer(new Guid("RockLayer"),"rock031",TerrainLayer.LayerUse.Rock,4));
        return s;
    }


    public boolean isInsideTerrain(float x, float z) {
       return isInsideBounds(new Vector3(x, 0, z));
    }
 /**
  * Shared pools of holder objects, each guarded by its own lock. The layer weight methods take
  * holders from the front of the pool and return them after each cell or pass.
  */
 public final List<LayerPair> pooledLayerPairs = new ArrayList<>();
public final List<WeightedLayer> pooledWeights = new ArrayList<>();

    /**
     * Mutable pair of a layer and its weight map. Instances are reused from pooledLayerPairs, so
     * callers must not keep references after returning them.
     */
    public static class LayerPair {
        public TerrainLayer layer;
        public LayerMap map;

        public LayerPair(TerrainLayer layer, LayerMap map) {
            this.layer = layer;
            this.map = map;
        }
    }

    /**
     * Mutable pair of a weight and a layer map, recycled through pooledWeights or the local spare
     * list.
     */
    public static class WeightedLayer {
        public float weight;
        public LayerMap map;

        public WeightedLayer(float weight, LayerMap map) {
            this.weight = weight;
            this.map = map;
        }
    }

    /**
     * Per-thread scratch objects, which let brush strokes and the importer thread run without
     * sharing temporaries. 2A and 2B receive the brush rectangle min and max, 2C the brush centre,
     * and 3B to 3E the three triangle corners and the normal used for slope shading.
     */
    public static ThreadLocal<Vector2> scratchVector2A = new ThreadLocal<Vector2>() {
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };

    public static ThreadLocal<Vector2> scratchVector2B = new ThreadLocal<Vector2>() {
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };

    public static ThreadLocal<Vector2> scratchVector2C = new ThreadLocal<Vector2>() {
        @Override
        public Vector2 initialValue() {
            return new Vector2();
        }
    };

    public static ThreadLocal<Matrix4> scratchMatrix = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public static ThreadLocal<Vector3> scratchVector3A = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static ThreadLocal<Vector3> scratchVector3B = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static ThreadLocal<Vector3> scratchVector3C = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static ThreadLocal<Vector3> scratchVector3D = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static ThreadLocal<Vector3> scratchVector3E = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static final ThreadLocal<List<LayerMap>> scratchLayerMaps = new ThreadLocal<List<LayerMap>>() {
        @Override
        public List<LayerMap> initialValue() {
            return new ArrayList<>();
        }
    };

    public static final ThreadLocal<List<WeightedLayer>> scratchWeights = new ThreadLocal<List<WeightedLayer>>() {
        @Override
        public List<WeightedLayer> initialValue() {
            return new ArrayList<>();
        }
    };

    public static final ThreadLocal<List<LayerPair>> scratchLayerPairs = new ThreadLocal<List<LayerPair>>() {
        @Override
        public List<LayerPair> initialValue() {
            return new ArrayList<>();
        }
    };
    /**
     * Renormalizes every layer-grid cell so the layer weights sum to 1, then invalidates all
     * chunks. It holds the layers lock for the whole pass. For example, weights 0.6, 0.2 and -0.1
     * become 0.6, 0.2 and 0 with sum 0.8, giving 0.75, 0.25 and 0. A cell where every weight is
     * zero or negative gets 1 on the first layer and 0 on the rest.
     */
    public final void updateLayerWeights() {
        synchronized (layers) {
            // Take a reusable pairs list
            List<LayerPair> pairs = scratchLayerPairs.get();
            pairs.clear();

            synchronized (pooledLayerPairs) {
                for (int i = 0; i < layers.size(); i++) {
                    TerrainLayer l = layers.get(i);
                    LayerMap m = getLayerMap(l);
                    LayerPair p;

                    // Holders come from the shared pool when it has any and are created otherwise.
                    // All of them go back to the pool at the end of the method.
                    if (!pooledLayerPairs.isEmpty()) {
                        p = pooledLayerPairs.remove(0);
                        p.layer = l;
                        p.map = m;
                    } else {
                        p = new LayerPair(l, m);
                    }

                    pairs.add(p);
                }
            }

            if (!pairs.isEmpty()) {
                List<WeightedLayer> weights = scratchWeights.get();
                weights.clear();

                // Holders are recycled between cells through this local list instead of the shared
                // pool. That avoids taking the pooledWeights lock once per cell across the whole
                // grid.
                List<WeightedLayer> spareWeights = new ArrayList<>();

                for (int x = 0; x < layersResolution; x++) {
                    for (int y = 0; y < layersResolution; y++) {

                        float sum = 0f;

                        for (int i = 0; i < pairs.size(); i++) {
                            LayerMap m = pairs.get(i).map;
                            float a = m.getWeight(x, y);
                            // Negative stored weights are treated as 0 both in the sum and in the
                            // result.
                            if (a < 0) a = 0;

                            WeightedLayer w;
                            if (!spareWeights.isEmpty()) {
                                w = spareWeights.remove(0);
                                w.weight = a;
                                w.map = m;
                            } else {
                                w = new WeightedLayer(a, m);
                            }

                            weights.add(w);
                            sum += a;
                        }

                        for (int i = 0; i < weights.size(); i++) {
                            WeightedLayer w = weights.get(i);

                            // When the sum is zero, every layer first becomes 0, and the next line
                            // then gives the first layer full weight. That keeps the cell from
                            // ending up with no layer at all.
                            w.weight = sum > 0 ? w.weight / sum : 0f;
                            if (i == 0 && sum == 0) w.weight = 1f;
                            if (w.weight < 0) w.weight = 0;

                            w.map.setWeight(x, y, w.weight);
                        }

                        // Moving the holders to the spare list and clearing weights is needed
                        // because weights is reused for the next cell.
                        spareWeights.addAll(weights);
                        weights.clear();
                    }
                }
            }

            // Return objects to pools
            synchronized (pooledLayerPairs) {
                pooledLayerPairs.addAll(pairs);
            }

            // Every chunk is invalidated, because any cell may have changed.
            invalidateChunks();
        }
    }

    /**
     * Single-cell version of updateLayerWeights with the same clamp, normalization and all-zero
     * rule. It uses the shared pooledWeights pool and does not invalidate chunks, so a caller that
     * needs a redraw must do that itself.
     */
    public final void updateLayerWeightAt(int localX, int localY) {
        synchronized (layers) {
            List<LayerPair> pairs = scratchLayerPairs.get();
            pairs.clear();

            synchronized (pooledLayerPairs) {
                for (int i = 0; i < layers.size(); i++) {
                    TerrainLayer l = layers.get(i);
                    LayerMap m = getLayerMap(l);

                    LayerPair p;
                    if (!pooledLayerPairs.isEmpty()) {
                        p = pooledLayerPairs.remove(0);
                        p.layer = l;
                        p.map = m;
                    } else {
                        p = new LayerPair(l, m);
                    }
                    pairs.add(p);
                }
            }

            if (!pairs.isEmpty()) {
                List<WeightedLayer> weights = scratchWeights.get();
                weights.clear();

                // The pooledWeights lock is held while holders are taken and returned. Other
                // threads can use the pool concurrently only outside this block.
                synchronized (pooledWeights) {
                    float sum = 0f;

                    for (int i = 0; i < pairs.size(); i++) {
                        LayerMap m = pairs.get(i).map;
                        float a = m.getWeight(localX, localY);
                        if (a < 0) a = 0;

                        WeightedLayer w;
                        if (!pooledWeights.isEmpty()) {
                            w = pooledWeights.remove(0);
                            w.weight = a;
                            w.map = m;
                        } else {
                            w = new WeightedLayer(a, m);
                        }
                        weights.add(w);
                        sum += a;
                    }

                    for (int i = 0; i < weights.size(); i++) {
                        WeightedLayer w = weights.get(i);
                        w.weight = sum > 0 ? w.weight / sum : 0f;
                        if (i == 0 && sum == 0) w.weight = 1f;
                        if (w.weight < 0) w.weight = 0;
                        w.map.setWeight(localX, localY, w.weight);
                    }

                    pooledWeights.addAll(weights);
                }

                weights.clear();
            }

            synchronized (pooledLayerPairs) {
                pooledLayerPairs.addAll(pairs);
            }
        }
    }

    /**
     * Normalizes one cell using pairs the caller has already built, so it takes no layers lock.
     * Each weight is clamped to 0..1 before summing: 1.4 and 0.6 become 1 and 0.6, sum 1.6, which
     * normalizes to 0.625 and 0.375.
     */
    public final void normalizeLayerWeightsAt(int localX, int localY, List<LayerPair> pairs) {
        synchronized (pooledWeights) {
            if (!pairs.isEmpty()) {
                List<WeightedLayer> weights = scratchWeights.get();
                weights.clear();

                float sum = 0f;
                for (int i = 0; i < pairs.size(); i++) {
                    LayerMap m = pairs.get(i).map;
                    float a = MathUtil.clamp01(m.getWeight(localX, localY));

                    WeightedLayer w;
                    if (!pooledWeights.isEmpty()) {
                        w = pooledWeights.remove(0);
                        w.weight = a;
                        w.map = m;
                    } else {
                        w = new WeightedLayer(a, m);
                    }
                    weights.add(w);
                    sum += a;
                }

                for (int i = 0; i < weights.size(); i++) {
                    WeightedLayer w = weights.get(i);
                    w.weight = sum > 0 ? w.weight / sum : 0f;
                    w.weight = MathUtil.clamp01(w.weight);
                    if (i == 0 && sum == 0) w.weight = 1f;
                    w.map.setWeight(localX, localY, w.weight);
                }

                pooledWeights.addAll(weights);
                weights.clear();
            }
        }
    }

    /**
     * Releases every chunk's built data under the chunks lock and marks the terrain dirty. Height
     * brushes use the same release on the chunks they touch.
     */
    public void refreshChunks() {
synchronized (chunks) {
    for (int i = 0; i < chunks.size(); i++) {
        chunks.get(i).releaseAll(this);
    }
    dirty=true;
}
    }

    public void applyHeight() {
        refreshChunks();
    }

    public float getBaseHeight() {return 0;}

    public final boolean canAddLayer() {
        return layers.size() < getMaxLayers();
    }

    /**
     * Layer-map samples per chunk side: layersResolution divided by chunks per side. For example,
     * 256 with 16 chunks gives 256 / 4 = 64.
     */
    public final int getChunkSize() {
        int chunkCount = (int) MathUtil.ceil(MathUtil.sqrt(maxChunks));
        return layersResolution / chunkCount;
    }

    /**
     * World size of one chunk side: chunkResolution / resolution * width. With 64 samples,
     * resolution 256 and width 256, that is 64 world units.
     */
    public final float getWorldStep() {
        return (float) getChunkResolution() / resolution * width;
    }

    /**
     * Height samples per chunk side, using integer division. For example, resolution 256 with
     * maxChunks 16 gives 64.
     */
    public final int getChunkResolution() {
        int chunkCount = (int) MathUtil.ceil(MathUtil.sqrt(maxChunks));

        return resolution / chunkCount ;
    }

    /**
     * Recreates the chunk grid only when there are no chunks or when resolution, chunk resolution
     * or minChunkResolution changed since the last build. Old chunks are disposed first, so their
     * resources are freed before replacement.
     */
    public final void rebuildChunks(int chunkSize, int chunkResolution) {
        if (chunks.isEmpty()
                || cachedResolution != resolution
                || cachedChunkResolution != chunkResolution
                || cachedMinChunkResolution != minChunkResolution) {

            cachedMinChunkResolution = minChunkResolution;
            cachedChunkResolution = chunkResolution;
            cachedResolution = resolution;

            for (int i = 0; i < chunks.size(); i++) {
 chunks.get(i).dispose(this);
            }
            chunks.clear();
            // With resolution 256 and chunkResolution 64 this is 4, which gives a 4 by 4 grid of
            // 16 sets.
            int chunkCount = resolution / chunkResolution;

            for (int x = 0; x < chunkCount; x++) {
                for (int y = 0; y < chunkCount; y++) {
                    // Each set gets its height-grid offset and its layer-grid offset. Chunk (1, 2)
                    // with 64-sample chunks on both grids starts at height cell (64, 128) and
                    // layer cell (64, 128).
                    TerrainColliderSet s = new TerrainColliderSet(x * (chunkResolution), y * (chunkResolution), chunkResolution, x * (chunkSize), y * (chunkSize));
                    // New sets are released straight away, so they start unbuilt and get built by
                    // the per-frame chunk update.
                    s.releaseAll(this);
                    chunks.add(s);
                }
            }
        }
    }

    /**
     * Creates one LOD level by stepping linearly from chunkResolution toward minChunkResolution.
     */
    private void createLodLevel(int lodRange, int chunkResolution, int level) {
        // With chunkResolution 64, minChunkResolution 8 and 4 levels, lodRange is 56, so levels
        // 0..3 get 64, 64-18=46, 64-37=27 and 8. With renderLevels 1, 0/0 is NaN and casts to 0,
        // so the single level uses chunkResolution.
        int r = chunkResolution - (int) (level / (float) (renderLevels - 1) * lodRange);
        TerrainLod lod = new TerrainLod(r);
        // Levels are created on a parallel stream, so array writes are done under lodLock.
        synchronized (lodLock) {
            lodLevels[level] = lod;
        }
    }

    /**
     * Rebuilds when there are no levels, when renderLevels changed or when resolution changed.
     * Every existing level is released before the array is replaced.
     */
    public final void rebuildLod(int chunkResolution) {
        if (lodLevels == null || lodLevels.length != renderLevels || cachedLodResolution != resolution) {
            if (lodLevels != null) {
                for (int i = 0; i < lodLevels.length; i++) {
                    lodLevels[i].release();
                }
            }
            cachedLodResolution = resolution;
            lodLevels = new TerrainLod[renderLevels];

            // This is the sample-count difference between the finest and coarsest level.
            int lodRange = chunkResolution - minChunkResolution;
            // Each level is built independently on a parallel stream. createLodLevel guards its
            // array write with lodLock.
            IntStream.range(0, renderLevels)
                    .parallel()
                    .forEach(l -> createLodLevel(lodRange, chunkResolution, l));

        }
    }


    /**
     * Only direct children are checked; their HPOPV2 components rebuild their chunks, snapping
     * items to the new heights, after height edits.
     */
    public final void updateHpopComponents() {
        for (int i = 0; i < gameObject.getChildCount(); i++) {
            GameObject obj = gameObject.getChild(i);
            for (int f = 0; f < obj.getComponentCount(); f++) {
                Component component = obj.getComponent(f);
                if (component.getKind() == Component.ComponentKind.HPOPV2) {
                    HPOPV2 hpop =(HPOPV2) component;
                    hpop.markChunksForRebuild();
                }
            }
        }
    }

    /**
     * Removes the terrain from RenderLists.terrains if update had added it. The registered flag
     * lets update add it again later.
     */
    public void unregisterTerrain() {
        if (registered) {
            RenderLists.terrains.remove(this);
            registered = false;
        }
    }



    /**
     * Advances every chunk on each physics tick, then syncs chunk collision shapes with the
     * object's physics body. With collision enabled, the queued detaches are applied before the
     * queued attaches, and each batch ends with an AABB recalculation and a commit. With collision
     * disabled, all attached shapes are detached.
     */
    @Override
    public void physicsUpdate(GameObject gameObject, boolean recursive) {
        super.physicsUpdate(gameObject, recursive);
      // World size of one chunk, passed to each chunk together with chunkParams and width.
      float step = getWorldStep();
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).updateAll(this, chunkParams, width, step);
        }
        if (enableCollision) {

            PhysicsController controller = gameObject.getPhysics().getComponent();
            // Chunk shapes are only attached to a static body. Any other controller is replaced by
            // a new Staticbody, and attaching happens on a later tick once that body has a shape.
            if (controller instanceof Staticbody) {
                CompoundShape currentBody = controller.getShape();
                if (currentBody != null) {
                    // A different compound shape, or a different controller with the same shape,
                    // detaches everything. detachPhysics puts those chunks back into
                    // pendingAttach, so they are re-added to the new body in this same pass.
                    if (currentBody == collisionBody || collisionBody == null) {
                        if (controller != colliderController && colliderController != null) {
                            // controller changed
                            detachPhysics();
                        }
                    } else {
                        // body changed
                        detachPhysics();
                    }
                    // The current controller and body are recorded before the queues are drained,
                    // so detachPhysics later knows which body to clear.
                    colliderController = controller;
                    collisionBody = currentBody;
                    physicsSync.setIdentity();
                    // -------- detach --------
                    synchronized (pendingDetach) {
                        // A chunk queued for both attach and detach is dropped from the attach
                        // queue, so after this tick it is detached.
                        if (!pendingDetach.isEmpty()) {
                            synchronized (pendingAttach) {
                                // If we are removing something, it shouldn't be in the attach queue
                                pendingAttach.removeAll(pendingDetach);
                            }

                            // Removes each queued chunk's collision shape from the compound body.
                            // attachedChunks then drops the same entries.
                            for (int i = 0; i < pendingDetach.size(); i++) {
                                currentBody.removeChildShape(pendingDetach.get(i).getData());
                            }
                            synchronized (attachedChunks) {
                                attachedChunks.removeAll(pendingDetach);
                            }
                            // Once children are removed, the compound's local bounds are
                            // recalculated, and the controller commit applies the changed shape.
                            currentBody.recalculateLocalAabb();
                            colliderController.commit();
                            pendingDetach.clear();
                        }
                    }

                    // -------- attach --------
                    synchronized (pendingAttach) {
                        // Each shape is added with the identity transform, and its listener is
                        // told it has been built. After the batch the bounds are recalculated and
                        // the controller is committed once.
                        if (!pendingAttach.isEmpty()) {
                            for (int i = 0; i < pendingAttach.size(); i++) {
                                TerrainMeshBuffers mesh = pendingAttach.get(i);

                                CollisionShape shape = mesh.getData();
                                currentBody.addChildShape(physicsSync, shape);
                                mesh.getListener().onBuilt();
                            }

                            currentBody.recalculateLocalAabb();
                            colliderController.commit();

                            attachedChunks.addAll(pendingAttach);
                            pendingAttach.clear();
                        }
                    }
                }
            } else {
                // Installs a static body. Shapes queued so far stay pending until a tick finds the
                // body's compound shape.
                gameObject.getPhysics().setController(new Staticbody());
            }
        } else {
            detachPhysics();
        }

    }

    /**
     * Raises or lowers heights under a square brush whose side is brushRadius, centred on brushXZ
     * (world X and Z). A negative brushStrength lowers the terrain. After the height pass it
     * repaints grass and rock by slope when both roles exist, releases the affected chunks,
     * rebuilds child HPOPV2 chunks, marks the terrain dirty and restarts the dirty timer. It
     * returns silently when there is no terrain data.
     */
    public void raiseOrLowerBrush(float brushStrength, float brushRadius, Vector2 brushXZ, BrushSampler brushData) {
        if (terrainData == null) {
            return;
        }
        HeightData h = getHeightMap();
        final float originX=gameObject.transform.getX();
        final float originZ=gameObject.transform.getZ();

        // The brush centre is converted to terrain-local X and Z by subtracting the transform
        // origin. Only position is used, because update keeps rotation and scale at identity.
        Vector2 worldCenter = scratchVector2C.get(); worldCenter.set(brushXZ.x  - originX , brushXZ.y  -originZ);

        // Half of brushRadius is applied on each side. With width 256, resolution 256, origin 0,
        // brushXZ (100, 100) and radius 10, the rectangle is 95..105, so cells 95 to 104 are
        // edited.
        float half = brushRadius / 2.0f;
        Vector2 worldMin = worldCenter.subtract(half,  scratchVector2A.get());
        Vector2 worldMax = worldCenter.add(half,  scratchVector2B.get());
        // Start indices are clamped at 0. End indices are not clamped, so the bounds check inside
        // the loop stops writes beyond resolution - 1.
        int startX = MathUtil.max(0, (int) ((worldMin.x / width) * resolution));
        int startZ = MathUtil.max(0, (int) ((worldMin.y / width) * (resolution)));

        int endX = (int) ((worldMax.x / width) * (resolution ));
        int endZ = (int) ((worldMax.y / width) * (resolution));

        // Grab the 2 layers the terrain uses for shading
        LayerMap grassLayer = null;
        LayerMap rockLayer  = null;
        // If several layers share a role, the last one in the list wins. Shading runs only when
        // both a Grass and a Rock layer are found.
        for (int i = 0; i < layers.size(); i++) {
            TerrainLayer l = layers.get(i);
            if (l.useAs == TerrainLayer.LayerUse.Grass) {
                grassLayer = terrainData.getLayerMap(l);
            }
            if (l.useAs == TerrainLayer.LayerUse.Rock) {
                rockLayer = terrainData.getLayerMap(l);
            }
        }
        boolean useShading = grassLayer != null && rockLayer != null;

        // === Globals/scratches ===
        final Vector3 v0 = scratchVector3B.get();
        final Vector3 v1 = scratchVector3C.get();
        final Vector3 v2 = scratchVector3D.get();
        final Vector3 tmp = scratchVector3E.get();

        // Turns world units into normalized height. Strength 2 with maxHeight 200 adds 0.01 per
        // stroke where the brush sample is 1, which is 2 world units.
        float heightScale = brushStrength / maxHeight;

        for (int x = startX; x < endX  ; x++) {
            for (int z = startZ; z < endZ; z++) {
                if (x >= 0 && x < resolution && z >= 0 && z < resolution) {
                    // --- Height raise/lower ---
                    float uNoise = (float) (x - startX) / (endX - 1 -startX);
                    float vNoise = (float) (z - startZ) / (endZ - 1 -startZ);

                    float brushSample = brushData.sample(MathUtil.clamp01(uNoise),MathUtil.clamp01(vNoise) );
                    // Only cells with a positive brush sample change. Heights are not clamped, so
                    // repeated strokes can go below 0 or above 1.
                    if (brushSample > 0.0f) {
                        float oldHeight = h.get(x, z);

                        float newHeight = oldHeight + brushSample * heightScale;

                        h.set(x, z, newHeight);
                    }
                }
                // These breaks end the scan once an index runs past the grid.
                if (z > resolution) break;
            }
            if (x > resolution) break;
        }
        // The shading pass runs after every height change, so the normals see the final heights of
        // this stroke.
        if (useShading) {
            for ( int x = startX; x < endX  ; x++) {
                for ( int z = startZ; z < endZ ; z++) {
                    if ( x >= 0 && x < resolution && z >= 0 && z < resolution) {
                        MathUtil.clamp01((float)(x -startX) / (endX -startX-1));
                        MathUtil.clamp01((float)(z -startZ) / (endZ - startZ-1));
                        // Shading
                        Point g0 = new Point(x, z);
                        Point g1 = new Point(x+1, z);
                        Point g2 = new Point(x, z+1);

                        // The triangle uses the +x and +z neighbours. On the last row or column
                        // the neighbour is mirrored to x - 1 or z - 1, so the triangle stays
                        // inside the grid.
                        if (g1.x >= resolution) g1.x = x - 1;
                        if (g2.y >= resolution) g2.y = z - 1;

                        // sample heights in world units

                        Vector3 p0 = v0.set(g0.x, h.get(g0.x, g0.y) * maxHeight, g0.y);
                        Vector3 p1 = v1.set(g1.x, h.get(g1.x, g1.y) * maxHeight, g1.y);
                        Vector3 p2 = v2.set(g2.x, h.get(g2.x, g2.y) * maxHeight, g2.y);
                        // Corner positions are in grid cells for X and Z but in world units for Y,
                        // so the slope depends on maxHeight relative to the cell spacing.
                        Vector3 normal = Vector3.normalInto(p0, p1, p2, tmp);
                        // Slope is 1 - |n·up|, scaled by 1.5 and clamped. Flat ground gives 0,
                        // which is full grass. A normal 60 degrees from vertical gives 0.5 * 1.5 =
                        // 0.75. A slope of about 48 degrees already reaches 1, which is full rock.
                        float slope = 1.0f - MathUtil.abs(normal.dot(Vector3.getUnitY()));
                        slope = MathUtil.clamp01((slope) * 1.5f);
                        // All three triangle corners are painted, so each cell is repainted by
                        // several overlapping triangles, and the last triangle processed decides
                        // its final mix.
                        applyBrushAt(rockLayer, grassLayer, g0.x, g0.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g1.x, g1.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g2.x, g2.y, slope);
                    }
                    if (z > resolution) break;
                }
                if (x > resolution) break;
            }
        }
        // Chunks whose offsets overlap the brush rectangle have their built data released, so they
        // rebuild from the new heights. The extent added to each offset is taken from
        // getLastOffsetZ for both axes.
        for (int i = 0; i < getChunkCount(); i++) {
            TerrainColliderSet c = getChunk(i);

            float cMinX = c.getOffsetX();
            float cMinZ = c.getOffsetZ();

            // Overlap test: a chunk is affected when its start is below the brush max on both axes
            // and its start plus extent is above the brush min on both axes.
            if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                float cMaxX = cMinX + c.getLastOffsetZ();
                float cMaxZ = cMinZ + c.getLastOffsetZ();
                if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                    c.releaseAll(this);
                }
            }
        }
        if (useShading) {


                // Repainting touches neighbour cells, so a rectangle of the full radius on each
                // side, twice the edit area, has its chunks invalidated.
                worldMin = worldCenter.subtract(brushRadius,  scratchVector2A.get());
                worldMax = worldCenter.add(brushRadius,  scratchVector2B.get());
                for (int i = 0; i < getChunkCount(); i++) {
                    TerrainColliderSet c = getChunk(i);

                    float cMinX = c.getOffsetX();
                    float cMinZ = c.getOffsetZ();

                    if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                        float cMaxX = cMinX + c.getLastOffsetZ();
                        float cMaxZ = cMinZ + c.getLastOffsetZ();
                        if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                            c.invalidateAll();
                        }
                    }
                }

        }
        // Direct children with HPOPV2 components are asked to rebuild, so their items follow the
        // new heights.
        updateHpopComponents();
        dirty=true;
        dirtyTimer = dirtyDelay;
    }
    /**
     * Moves heights toward targetHeight (in world units) under the same square brush as
     * raiseOrLowerBrush, then does the same slope repaint, chunk release and invalidation, HPOPV2
     * rebuild and dirty marking.
     */
    public void flattenBrush(float brushStrength, float targetHeight, float brushRadius, Vector2 brushXZ, BrushSampler brushData) {
        if (terrainData == null) {
            return;
        }
        HeightData h = getHeightMap();
        final float originX=gameObject.transform.getX();
        final float originZ=gameObject.transform.getZ();

        Vector2 worldCenter = scratchVector2C.get(); worldCenter.set(brushXZ.x  - originX , brushXZ.y  -originZ);

        float half = brushRadius / 2.0f;
        Vector2 worldMin = worldCenter.subtract(half,  scratchVector2A.get());
        Vector2 worldMax = worldCenter.add(half,  scratchVector2B.get());
        int startX = MathUtil.max(0, (int) ((worldMin.x / width) * resolution));
        int startZ = MathUtil.max(0, (int) ((worldMin.y / width) * (resolution)));

        int endX = (int) ((worldMax.x / width) * (resolution ));
        int endZ = (int) ((worldMax.y / width) * (resolution));

        // Grab the 2 layers the terrain uses for shading
        LayerMap grassLayer = null;
        LayerMap rockLayer  = null;
        for (int i = 0; i < layers.size(); i++) {
            TerrainLayer l = layers.get(i);
            if (l.useAs == TerrainLayer.LayerUse.Grass) {
                grassLayer = terrainData.getLayerMap(l);
            }
            if (l.useAs == TerrainLayer.LayerUse.Rock) {
                rockLayer = terrainData.getLayerMap(l);
            }
        }
        boolean useShading = grassLayer != null && rockLayer != null;

        // === Globals/scratches ===
        final Vector3 v0 = scratchVector3B.get();
        final Vector3 v1 = scratchVector3C.get();
        final Vector3 v2 = scratchVector3D.get();
        final Vector3 tmp = scratchVector3E.get();

        final HeightData heightData = h;

        new FloatBinaryFunction() {
            @Override
            public float apply(float x, float y) {
                int ix = (int) (x * resolution);
                int iy = (int) (y * resolution);
                return heightData.get(ix, iy);
            }
        };

        float heightScale = brushStrength / maxHeight;

        for (int x = startX; x < endX  ; x++) {
            for (int z = startZ; z < endZ; z++) {
                if (x >= 0 && x < resolution && z >= 0 && z < resolution) {
                    float uNoise = (float) (x - startX) / (endX - 1 -startX);
                    float vNoise = (float) (z - startZ) / (endZ - 1 -startZ);

                    float brushSample = brushData.sample(MathUtil.clamp01(uNoise),MathUtil.clamp01(vNoise) );
                    if (brushSample > 0.0f) {
                        float oldHeight = h.get(x, z);
                        // The blend factor is sample * strength / maxHeight. For example, target
                        // 50 with maxHeight 200 is 0.25; strength 20 with sample 1 gives factor
                        // 0.1, so a cell at 0.05 moves to 0.05 + 0.1 * 0.2 = 0.07. A factor above
                        // 1 overshoots the target.
                        float newHeight = MathUtil.lerp(oldHeight, targetHeight / maxHeight, brushSample * heightScale);

                        h.set(x, z, newHeight);
                    }
                }
                if (z > resolution) break;
            }
            if (x > resolution) break;
        }
        if (useShading) {
            for ( int x = startX; x < endX  ; x++) {
                for ( int z = startZ; z < endZ ; z++) {
                    if ( x >= 0 && x < resolution && z >= 0 && z < resolution) {
                        MathUtil.clamp01((float)(x -startX) / (endX -startX-1));
                        MathUtil.clamp01((float)(z -startZ) / (endZ - startZ-1));
                        // Shading
                        Point g0 = new Point(x, z);
                        Point g1 = new Point(x+1, z);
                        Point g2 = new Point(x, z+1);

                        if (g1.x >= resolution) g1.x = x - 1;
                        if (g2.y >= resolution) g2.y = z - 1;

                        // sample heights in world units

                        Vector3 p0 = v0.set(g0.x, h.get(g0.x, g0.y) * maxHeight, g0.y);
                        Vector3 p1 = v1.set(g1.x, h.get(g1.x, g1.y) * maxHeight, g1.y);
                        Vector3 p2 = v2.set(g2.x, h.get(g2.x, g2.y) * maxHeight, g2.y);
                        Vector3 normal = Vector3.normalInto(p0, p1, p2, tmp);
                        float slope = 1.0f - MathUtil.abs(normal.dot(Vector3.getUnitY()));
                        slope = MathUtil.clamp01((slope) * 1.5f);
                        applyBrushAt(rockLayer, grassLayer, g0.x, g0.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g1.x, g1.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g2.x, g2.y, slope);
                    }
                    if (z > resolution) break;
                }
                if (x > resolution) break;
            }
        }
        for (int i = 0; i < getChunkCount(); i++) {
            TerrainColliderSet c = getChunk(i);

            float cMinX = c.getOffsetX();
            float cMinZ = c.getOffsetZ();

            if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                float cMaxX = cMinX + c.getLastOffsetZ();
                float cMaxZ = cMinZ + c.getLastOffsetZ();
                if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                    c.releaseAll(this);
                }
            }
        }
        updateHpopComponents();
        if (useShading) {


                worldMin = worldCenter.subtract(brushRadius,  scratchVector2A.get());
                worldMax = worldCenter.add(brushRadius,  scratchVector2B.get());
                for (int i = 0; i < getChunkCount(); i++) {
                    TerrainColliderSet c = getChunk(i);

                    float cMinX = c.getOffsetX();
                    float cMinZ = c.getOffsetZ();

                    if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                        float cMaxX = cMinX + c.getLastOffsetZ();
                        float cMaxZ = cMinZ + c.getLastOffsetZ();
                        if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                            c.invalidateAll();
                        }
                    }
                }
        }
        dirty=true;
        dirtyTimer = dirtyDelay;
    }
    /**
     * Blends each brushed height toward a radial average of its neighbourhood, with the same
     * square brush, slope repaint, chunk handling and dirty marking as the other height brushes.
     */
    public void smoothBrush(float brushStrength, float brushRadius, Vector2 brushXZ, BrushSampler brushData) {
        if (terrainData == null) {
            return;
        }
        HeightData h = getHeightMap();
        final float originX=gameObject.transform.getX();
        final float originZ=gameObject.transform.getZ();

        Vector2 worldCenter = scratchVector2C.get(); worldCenter.set(brushXZ.x  - originX , brushXZ.y  -originZ);

        float half = brushRadius / 2.0f;
        Vector2 worldMin = worldCenter.subtract(half,  scratchVector2A.get());
        Vector2 worldMax = worldCenter.add(half,  scratchVector2B.get());
        int startX = MathUtil.max(0, (int) ((worldMin.x / width) * resolution));
        int startZ = MathUtil.max(0, (int) ((worldMin.y / width) * (resolution)));

        int endX = (int) ((worldMax.x / width) * (resolution ));
        int endZ = (int) ((worldMax.y / width) * (resolution));

        // Grab the 2 layers the terrain uses for shading
        LayerMap grassLayer = null;
        LayerMap rockLayer  = null;
        for (int i = 0; i < layers.size(); i++) {
            TerrainLayer l = layers.get(i);
            if (l.useAs == TerrainLayer.LayerUse.Grass) {
                grassLayer = terrainData.getLayerMap(l);
            }
            if (l.useAs == TerrainLayer.LayerUse.Rock) {
                rockLayer = terrainData.getLayerMap(l);
            }
        }
        boolean useShading = grassLayer != null && rockLayer != null;

        // === Globals/scratches ===
        final Vector3 v0 = scratchVector3B.get();
        final Vector3 v1 = scratchVector3C.get();
        final Vector3 v2 = scratchVector3D.get();
        final Vector3 tmp = scratchVector3E.get();

        final HeightData heightData = h;

        // Maps normalized u and v back to grid cells of the live height data. Cells edited earlier
        // in this stroke are already smoothed when later cells average them.
        final FloatBinaryFunction heightSampler = new FloatBinaryFunction() {
            @Override
            public float apply(float x, float y) {
                int ix = (int) (x * resolution);
                int iy = (int) (y * resolution);
                return heightData.get(ix, iy);
            }
        };

        float heightScale = brushStrength / maxHeight;

        for (int x = startX; x < endX  ; x++) {
            for (int z = startZ; z < endZ; z++) {
                if (x >= 0 && x < resolution && z >= 0 && z < resolution) {
                    float uNoise = (float) (x - startX) / (endX - 1 -startX);
                    float vNoise = (float) (z - startZ) / (endZ - 1 -startZ);

                    float brushSample = brushData.sample(MathUtil.clamp01(uNoise),MathUtil.clamp01(vNoise) );
                    if (brushSample > 0.0f) {
                        float oldHeight = h.get(x, z);
                        // The sampling radius is brushRadius / width in normalized units. For
                        // example, radius 10 on width 256 is about 0.039, which is about 10 cells
                        // at resolution 256.
                        float average = RadialSampler.sampleAverageWide(x/(float)resolution,z/(float)resolution,brushRadius/width,heightSampler);
                        // The step toward the average uses the same sample * strength / maxHeight
                        // factor as flattenBrush.
                        float newHeight = MathUtil.lerp(oldHeight, average, brushSample * heightScale);

                        h.set(x, z, newHeight);
                    }
                }
                if (z > resolution) break;
            }
            if (x > resolution) break;
        }
        if (useShading) {
            for ( int x = startX; x < endX  ; x++) {
                for ( int z = startZ; z < endZ ; z++) {
                    if ( x >= 0 && x < resolution && z >= 0 && z < resolution) {
                        MathUtil.clamp01((float)(x -startX) / (endX -startX-1));
                        MathUtil.clamp01((float)(z -startZ) / (endZ - startZ-1));
                        // Shading
                        Point g0 = new Point(x, z);
                        Point g1 = new Point(x+1, z);
                        Point g2 = new Point(x, z+1);

                        if (g1.x >= resolution) g1.x = x - 1;
                        if (g2.y >= resolution) g2.y = z - 1;

                        // sample heights in world units

                        Vector3 p0 = v0.set(g0.x, h.get(g0.x, g0.y) * maxHeight, g0.y);
                        Vector3 p1 = v1.set(g1.x, h.get(g1.x, g1.y) * maxHeight, g1.y);
                        Vector3 p2 = v2.set(g2.x, h.get(g2.x, g2.y) * maxHeight, g2.y);
                        Vector3 normal = Vector3.normalInto(p0, p1, p2, tmp);
                        float slope = 1.0f - MathUtil.abs(normal.dot(Vector3.getUnitY()));
                        slope = MathUtil.clamp01((slope) * 1.5f);
                        applyBrushAt(rockLayer, grassLayer, g0.x, g0.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g1.x, g1.y, slope);
                        applyBrushAt(rockLayer, grassLayer, g2.x, g2.y, slope);
                    }
                    if (z > resolution) break;
                }
                if (x > resolution) break;
            }
        }
        for (int i = 0; i < getChunkCount(); i++) {
            TerrainColliderSet c = getChunk(i);

            float cMinX = c.getOffsetX();
            float cMinZ = c.getOffsetZ();

            if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                float cMaxX = cMinX + c.getLastOffsetZ();
                float cMaxZ = cMinZ + c.getLastOffsetZ();
                if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                    c.releaseAll(this);
                }
            }
        }
        if (useShading) {


                worldMin = worldCenter.subtract(brushRadius,  scratchVector2A.get());
                worldMax = worldCenter.add(brushRadius,  scratchVector2B.get());
                for (int i = 0; i < getChunkCount(); i++) {
                    TerrainColliderSet c = getChunk(i);

                    float cMinX = c.getOffsetX();
                    float cMinZ = c.getOffsetZ();

                    if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                        float cMaxX = cMinX + c.getLastOffsetZ();
                        float cMaxZ = cMinZ + c.getLastOffsetZ();
                        if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                            c.invalidateAll();
                        }
                    }
                }

        }
        updateHpopComponents();
        dirty=true;
        dirtyTimer = dirtyDelay;
    }
    /**
     * Invalidates only the given layer's data in each chunk, then marks the terrain dirty. No
     * chunk list lock is taken.
     */
    public void onLayerChanged(TerrainLayer layer) {
			for (int i = 0; i < chunks.size(); i++) {
				chunks.get(i).invalidateLayer(layer);
				
			}
			dirty = true;
        }

        /**
         * Writes a slope-based rock and grass mix into one layer-grid cell while scaling all other
         * layers down. A slope of 1 or more gives pure rock, 0 or less gives pure grass. In
         * between, a rock pass runs first and then a grass pass, and each pass renormalizes the
         * cell. Because grass runs last, it sets the final balance.
         */
        public final void paintLayerMix(LayerMap rockLayer,
                                  LayerMap grassLayer,
                                  float slope,
                                  int x, int y)
        {
            // The extreme cases write exact 1 and 0 values. Every layer map other than the chosen
            // one is zeroed at this cell.
            if (slope >= 1) {
                rockLayer.setWeight(x, y, 1.0f);
                for (int i = 0; i < layers.size(); i++) {
                    LayerMap lm = terrainData.getLayerMapAt(i);
                    if (lm == rockLayer) continue;
                    lm.setWeight(x, y, 0.0f);
                }
                return;
            }
            if (slope <= 0) {
                grassLayer.setWeight(x, y, 1.0f);
                for (int i = 0; i < layers.size(); i++) {
                    LayerMap lm = terrainData.getLayerMapAt(i);
                    if (lm == grassLayer) continue;
                    lm.setWeight(x, y, 0.0f);
                }
                return;
            }

            // Worked example with only rock R and grass G, starting at R=0, G=1 with slope 0.75.
            // The rock pass gives G = 0.25 and R = 0.75, sum 1. The grass pass scales R to 0.5625
            // and sets G to 0.25, sum 0.8125, so the result is R ≈ 0.692 and G ≈ 0.308.
            float wR = MathUtil.clamp01(slope);

            // rock
            float sum = wR;
            for (int i = 0; i < layers.size(); i++) {
                LayerMap lm = terrainData.getLayerMapAt(i);
                if (lm == rockLayer) continue;
                float v = lm.getWeight(x, y);
                sum += MathUtil.clamp01(v - wR * v);
            }
            for (int i = 0; i < layers.size(); i++) {
                LayerMap lm = terrainData.getLayerMapAt(i);
                if (lm == rockLayer) continue;
                float v = lm.getWeight(x, y);
                float res = MathUtil.clamp01(v - wR * v);
                lm.setWeight(x, y, res / sum);
            }
            rockLayer.setWeight(x, y, wR / sum);

            // grass
            float wG = MathUtil.clamp01(1.0f - slope);
            // The grass pass scales each other layer by (1 - wG), like the rock pass, and reads
            // the weights the rock pass just wrote.
            sum = wG;
            for (int i = 0; i < layers.size(); i++) {
                LayerMap lm = terrainData.getLayerMapAt(i);
                if (lm == grassLayer) continue;
                float v = lm.getWeight(x, y);
                sum += MathUtil.clamp01(v - wG * v);
            }
            for (int i = 0; i < layers.size(); i++) {
                LayerMap lm = terrainData.getLayerMapAt(i);
                if (lm == grassLayer) continue;
                float v = lm.getWeight(x, y);
                float res = MathUtil.clamp01(v - wG * v);
                lm.setWeight(x, y, res / sum);
            }
            grassLayer.setWeight(x, y, wG / sum);
        }

        /**
         * Maps a height-grid cell to layer-grid cells and paints the slope mix there. When both
         * grids match, one cell is painted directly.
         */
        public final void applyBrushAt(LayerMap rockLayer,
                          LayerMap grassLayer,
                          int baseX, int baseY,
                          float slope)
        {

            int lx = baseX;
            int ly = baseY;

            // With a coarser layer grid, the height cell is scaled down: resolution 256 and
            // layersResolution 128 map cell 100 to 50, so neighbouring height cells share one
            // layer cell.
            if (layersResolution != resolution) {

                // Layers are lower
                if (layersResolution < resolution) {
                    lx = (int)((baseX / (float)resolution) * layersResolution);
                    ly = (int)((baseY / (float)resolution) * layersResolution);
                }

                // Layers are higher — grow FIXED scale only
                else if (layersResolution > resolution) {

                    // With a finer layer grid, a block of ceil(ratio) by ceil(ratio) layer cells
                    // is painted. With 512 against 256, height cell 100 maps to 200, which paints
                    // 200..201 on both axes. A ratio that is not a whole number, such as 384/256,
                    // still paints 2 by 2 blocks, and neighbouring blocks overlap.
                    int layScale = (int)MathUtil.ceil((float)layersResolution / resolution);

                    float normalizedX = baseX / (float)resolution;
                    float normalizedZ = baseY / (float)resolution;

                    for (int sx = 0; sx < layScale; sx++) {
                        for (int sz = 0; sz < layScale; sz++) {

                            int px = (int)(normalizedX * layersResolution) + sx;
                            int pz = (int)(normalizedZ * layersResolution) + sz;

                            this.paintLayerMix(
                                    rockLayer, grassLayer, slope,
                                    px, pz
                            );
                        }
                    }

                    return;
                }
            }

            // single cell
            this.paintLayerMix(
                    rockLayer, grassLayer, slope,
                    lx, ly
            );
        }

    /**
     * Paints the layer at index selectedLayer (the parameter, not the field) under a square brush
     * on the layer grid, scaling other layers down so each painted cell sums to 1. It then
     * invalidates the chunks it overlaps and marks the terrain dirty. Heights are untouched, so no
     * chunk is released and the dirty timer is not restarted.
     */
    public void paintLayerBrush(float brushStrength, float brushRadius, Vector2 brushXZ, BrushSampler brushData,int selectedLayer) {
        if (terrainData == null) {
            return;
        }
        float strength = MathUtil.clamp01(brushStrength);
        EngineHost.getContext();
        // The brush works on map indices. others holds every map except the selected one and is
        // cleared again at the end, because the scratch list is per thread.
        LayerMap brush = terrainData.getLayerMapAt(selectedLayer);
        List<LayerMap> others = scratchLayerMaps.get();
        others.clear();
        for (int i = 0; i < layers.size(); i++) {
            LayerMap map = terrainData.getLayerMapAt(i);
            if (map != brush) {
                others.add(map);
            }
        }
        final float originX=gameObject.transform.getX();
        final float originZ=gameObject.transform.getZ();

        Vector2 worldCenter = scratchVector2C.get(); worldCenter.set(brushXZ.x  - originX , brushXZ.y  -originZ);

        float half = brushRadius / 2.0f;
        Vector2 worldMin = worldCenter.subtract(half,  scratchVector2A.get());
        Vector2 worldMax = worldCenter.add(half,  scratchVector2B.get());
        // Indices are computed on layersResolution rather than resolution, because this brush
        // edits layer maps.
        int startX = MathUtil.max(0, (int) ((worldMin.x / width) * layersResolution));
        int startZ = MathUtil.max(0, (int) ((worldMin.y / width) * (layersResolution)));

        int endX = (int) ((worldMax.x / width) * layersResolution);
        int endZ = (int) ((worldMax.y / width) * layersResolution);

        for (int x = startX; x < endX; x++) {
            for (int z = startZ; z < endZ; z++) {
                if (x >= 0 && x < layersResolution && z >= 0 && z < layersResolution) {

                    // uNoise and vNoise span 0..1 across the painting region
                    float uNoise = (float)(x - startX) / (endX - 1 - startX);
                    float vNoise = (float)(z - startZ) / (endZ - 1 - startZ);

                    float influence = brushData.sample(MathUtil.clamp01(uNoise), MathUtil.clamp01(vNoise));
                    // Brush samples of 0.1 or below are ignored, so a soft brush leaves a hard
                    // outer edge.
                    if (influence > 0.1f) {
                        // --- APPLY BRUSH TO CURRENT LAYER ---
                        float weight = brush.getWeight(x, z);
                        float influenced = influence * strength;

                        // Example with two layers: selected 0.2, other 0.8, influence 1 and
                        // strength 0.5 give influenced 0.5. The selected weight becomes 0.7, the
                        // other becomes 0.8 - 0.4 = 0.4, the sum is 1.1, and after dividing the
                        // results are about 0.636 and 0.364.
                        weight = MathUtil.clamp01(weight + influenced);
                        float sum = weight;
                        for (int i = 0; i < others.size(); i++) {
                            LayerMap lm = others.get(i);
                            float v = lm.getWeight(x, z);
                            // The same scaled value is computed twice, once for the sum and once
                            // for the write, so both loops must apply the same formula.
                            sum += MathUtil.clamp01(v - influenced * v);
                        }
                        for (int i = 0; i < others.size(); i++) {
                            LayerMap lm = others.get(i);
                            float v = lm.getWeight(x, z);
                            v = MathUtil.clamp01(v - influenced * v);
                            lm.setWeight(x, z, v / sum);
                        }

                        brush.setWeight(x, z, weight / sum);
                    }
                }
                if (z > layersResolution) break;
            }
            if (x > layersResolution) break;
        }
        // Only layer data changed, so overlapping chunks are invalidated rather than released.
        for (int i = 0; i < getChunkCount(); i++) {
            TerrainColliderSet c = getChunk(i);

            float cMinX = c.getOffsetX();
            float cMinZ = c.getOffsetZ();

            if (cMinX < worldMax.x && cMinZ < worldMax.y ) {
                float cMaxX = cMinX + c.getLastOffsetZ();
                float cMaxZ = cMinZ + c.getLastOffsetZ();
                if (worldMin.x < cMaxX && worldMin.y < cMaxZ ) {
                    c.invalidateAll();
                }
            }
        }
        dirty = true;
        others.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterTerrain();
    }

    public void pause() {
    }

    /**
     * Per-frame driver. It starts one queued background task if none is running, updates collider
     * readiness, forces an identity rotation and unit scale, reacts to height-scale changes, and
     * registers for rendering. It then loads data, applies queued layer changes, rebuilds LOD
     * levels and chunks as needed, updates every chunk in parallel, refreshes the render matrix,
     * and counts down the dirty timer.
     */
    @Override
    public void update(GameObject gameObject, boolean recursive) {
        super.update(gameObject, recursive);
        // A missing shader is replaced with Simple, so getMaxLayers does not throw for it later.
        if (shader == null)shader = ShaderType.Simple;
        synchronized (taskQueue) {
            // Tasks run one at a time in FIFO order. The thread clears workerThread and
            // currentTask under the same lock when its task returns, so the next frame can start
            // the next task.
            if (workerThread == null && !taskQueue.isEmpty()) {
                Runnable task = taskQueue.removeFirst();
                workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        synchronized (taskQueue) {
                            workerThread = null;
                            currentTask = null;
                        }
                    }
                });
                workerThread.setName("Terrain chunk collider");
                // Chunk collider jobs run at minimum thread priority.
                workerThread.setPriority(Thread.MIN_PRIORITY);
                workerThread.start();
                currentTask = task;
            }
        }
        // colliderReady is only recomputed while both collision and pathFinderCollider are on.
        // With no chunks it ends up true.
        if (enableCollision){
            if (pathFinderCollider){
                colliderReady = true;
                for (int i = 0; i < chunks.size(); i++) {
                    if (!chunks.get(i).hasCollider()){
                        colliderReady=false;
                        break;
                    }
                }
            }
        }


        // Grid lookups, brushes and bounds checks use only the transform position, so rotation and
        // scale are reset every frame.
        gameObject.transform.resetRotation();
        gameObject.transform.setScale(1);
        // A change of maxHeight or colliderHeight cancels every chunk's pending build, as long as
        // chunks exist. The snapshots are updated first, so this happens once per change.
        if (!chunks.isEmpty() && (lastMaxHeight != maxHeight || lastColliderHeight != colliderHeight)){
            lastMaxHeight = maxHeight;
            lastColliderHeight = colliderHeight;

            synchronized (chunks) {
                for (int i = 0; i < chunks.size(); i++) {
                    chunks.get(i).cancelPendingBuild(this);
                }
            }
        }
        // The terrain is added to the render list once. unregisterTerrain clears the flag, and a
        // later update adds it back.
        if (!registered) {
			RenderLists.terrains.add(this);
			registered = true;
		}
        
        // Called every frame. It does work only when dataFile differs from the last value seen, or
        // while no data file is set.
        loadTerrainData();

        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).update(this);
            }
        }
        
        // Everything after this point needs loaded data. Without it the terrain builds no chunks
        // or LOD levels this frame.
        if (terrainData != null) {
            synchronized (pendingLayersToAdd) {
                layers.addAll(pendingLayersToAdd);
                pendingLayersToAdd.clear();
            }
            // A removal renormalizes the remaining layers' weights and marks stale layer data in
            // every chunk.
            synchronized (pendingLayersToRemove) {
                layers.removeAll(pendingLayersToRemove);
                if (!pendingLayersToRemove.isEmpty()) {
                    updateLayerWeights();
                    synchronized (chunks) {
                        for (int i = 0; i < chunks.size(); i++) {
                            TerrainColliderSet set = chunks.get(i);
                            set.markStaleLayers();
                        }
                    }
                }
                pendingLayersToRemove.clear();
            }
            // syncLayers receives the current layer list and layer resolution. A true result marks
            // the terrain dirty.
            synchronized (layers) {
                if (terrainData.syncLayers(layers, layersResolution)) {
                    dirty=true;
                }
            }


            // fillChunkParams must run before chunks are built, because buildChunk passes the
            // shared chunkParams to each chunk.
            int chunkSize = fillChunkParams();
            float step = getWorldStep();
            int chunkResolution = getChunkResolution();
            // chunkResolution must be above 1, or this divides by zero.
            chunkStep =1.f/(chunkResolution-1);

            rebuildLod(chunkResolution);
            rebuildChunks(chunkSize, chunkResolution);

            // Every chunk's update runs on a parallel stream each frame, so
            // TerrainColliderSet.update can run on several threads at once.
            IntStream.range(0, chunks.size())
                    .parallel()
                    .forEach(i ->
                            buildChunk(step, i)
                    );

            try {
                // The transform matrix is copied into renderMatrix only when the transform version
                // differs from the one last copied.
                if (!gameObject.transform.isVersion(transformCache)) {
                    gameObject.transform.copyMatrixTo(renderMatrix);
                    transformCache = gameObject.transform.getVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Counts the dirty timer down only while collision is enabled. readyToRender turns true on
        // the frame the timer reaches zero or below.
        if (enableCollision) {
            if (dirtyTimer > 0){
                dirtyTimer -= FrameTimer.getDeltaTime();
                if (dirtyTimer <= 0) {
                    readyToRender = true;
                }else{
                    readyToRender=false;
                }
            }
        }
    }

    /**
     * Body of the parallel chunk loop in update: updates chunk i with the shared parameters and
     * the world step.
     */
    private void buildChunk(float step, int i) {
        chunks.get(i).update(this, chunkParams, width, step);
    }

    /**
     * Removes every attached chunk shape from the current body, notifies each listener of disposal
     * and moves the chunks back to pendingAttach, so a later physicsUpdate re-adds them.
     * collisionBody is always cleared. colliderController is committed and cleared only if chunks
     * were attached.
     */
    public final void detachPhysics() {
        if (collisionBody == null) return;

        try {
            synchronized (attachedChunks) {
                if (!attachedChunks.isEmpty()) {
                    for (int i = 0; i < attachedChunks.size(); i++) {
                        TerrainMeshBuffers w = attachedChunks.get(i);
                        collisionBody.removeChildShape(w.getData());
                        w.getListener().onDisposed();
                    }

                    // Move all attached back to pending so they get re-attached later
                    synchronized (pendingAttach) {
                        // The chunks are requeued rather than dropped, so switching bodies or
                        // turning collision back on restores them without rebuilding.
                        pendingAttach.addAll(attachedChunks);
                    }

                    attachedChunks.clear();

                    collisionBody.recalculateLocalAabb();
                    // Exceptions here are printed and swallowed, so collisionBody is still cleared
                    // below.
                    if (colliderController != null) {
                        colliderController.commit();
                        colliderController = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        collisionBody = null;
    }

    /**
     * Queues a chunk's shape for removal on the next physicsUpdate. A pending attach of the same
     * chunk is cancelled there.
     */
    public void queueDetach(TerrainMeshBuffers chunk) {
        synchronized (pendingDetach) {
            pendingDetach.add(chunk);
        }
    }

    /**
     * Queues a chunk's shape to be added on the next physicsUpdate that finds a static body with a
     * compound shape.
     */
    public void queueAttach(TerrainMeshBuffers chunk) {
        synchronized (pendingAttach) {
            pendingAttach.add(chunk);
        }
    }


    /**
     * Fills the shared chunk parameters: cols is the height resolution, rows the layer resolution,
     * and layers the per-chunk layer size. For example 256, 256 and 64, with 64 also returned.
     */
    public final int fillChunkParams() {
        chunkParams.cols = resolution;
        chunkParams.rows = layersResolution;
        int chunkSize = getChunkSize();
        chunkParams.layers = chunkSize;
        return chunkSize;
    }

    /**
     * Reloads the terrain data when the data file changed.
     */
    public final void loadTerrainData(){
        // Decides whether to reload. Setting a file when none was set, changing it, or clearing it
        // all reload. While no file is set, every call reloads and leaves terrainData null.
        boolean needsReload = lastDataFile!=null&&dataFile==null;
        if (!needsReload) {
            // When lastDataFile is null, dataFile is never dereferenced, because of the
            // short-circuit.
            needsReload = lastDataFile == null || !dataFile.matches(lastDataFile);
        }
        if (needsReload){
            lastDataFile = dataFile;
            if (dataFile!=null&&!dataFile.isEmpty()) {
                String dataPath = dataFile.toString();
                // When the asset path contains the placeholder token, the data path is rebuilt
                // from the asset path with the token removed plus the data file name.
                if (AssetPaths.getAssetPath().contains("@@ASSET@@")) {
                    dataPath = StringUtils.normalizePath( AssetPaths.getAssetPath().replace("@@ASSET@@","") +"/"+ dataFile);
                }
                InputStream stream = AssetLoader.openStream(dataPath);

                // If the stream cannot be opened, the old terrainData stays. lastDataFile is
                // already updated, so the same file is not retried.
                if (stream != null) {
                    terrainData = TerrainData.load(stream);
                    notifyChanged();
                }
            }else{
                // An empty or missing data file drops the terrain data, so brushes and the chunk
                // build in update do nothing.
                terrainData = null;
            }
        }

    }

    // Returns the HeightData for the terrain from the terrainData
    public HeightData getHeightMap() {
        // Before returning the height data, its resolution is checked against resolution. When
        // ensureResolution reports a change, the terrain is marked dirty so the adjusted data gets
        // saved.
        if (terrainData != null) {
            if (terrainData.ensureResolution(resolution)) {
                        dirty=true;}
            return terrainData.getHeightData();
        }
        return null;
    }
    // Returns the LayerMap for a specific layer from the terrainData
    public LayerMap getLayerMap(TerrainLayer layer) {
        if (terrainData != null) {
            return terrainData.getLayerMap(layer);
        }
        return null;
    }
    /**
     * Stopping removes the terrain from rendering and detaches its collision shapes. Those shapes
     * go back into pendingAttach.
     */
    @Override
    public void stop(GameObject gameObject, boolean recursive) {
        super.stop(gameObject, recursive);
        unregisterTerrain();
        detachPhysics();
    }
    /**
     * Synchronous warm-up reported as four progress steps: load data, build LOD levels, build
     * chunks, and one updateAll pass over every chunk. rebuildLod and rebuildChunks skip the work
     * if update already built with the same parameters.
     */
    public void preload(ProgressReporter progress) {

        progress.setProgress(0f);
        loadTerrainData();
        progress.setProgress(1f);
        progress.nextStep();
        int chunkSize = fillChunkParams();
        int chunkResolution = getChunkResolution();
        float step = getWorldStep();
        progress.setProgress(0f);

        chunkStep =1.f/(chunkResolution-1);
        rebuildLod(chunkResolution);
        progress.setProgress(1f);
        progress.nextStep();
        progress.setProgress(0f);

        rebuildChunks(chunkSize, chunkResolution);
        progress.setProgress(1f);
        progress.nextStep();
        progress.setProgress(0f);
        // Each chunk gets one updateAll pass here, the same call physicsUpdate makes every tick.
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).updateAll(this, chunkParams, width, step);
        }
        progress.setProgress(1f);
        progress.nextStep();

    }

    /**
     * Like getWorldHeight, this throws IndexOutOfBoundsException outside the footprint.
     */
    public float getWorldY(float x, float z) {
        return getWorldHeight(new Vector3(x, 0, z));
    }

    public int getChunkCount() {
        return chunks.size();
    }

    public TerrainColliderSet getChunk(int i) {
        return chunks.get(i);
    }

    public int getLayerCount() {
        synchronized (layers) {
            return layers.size();
        }
    }

    /**
     * Height samples per world unit. Resolution 256 on width 256 gives 1, and resolution 512 gives
     * 2.
     */
    public float getResolutionScale() {
        return resolution / width;
    }

    public float getLayersScale() {
        return layersResolution / width;
    }

    /**
     * Clamps the selectedLayer field into range as a side effect: below 0 becomes 0, past the end
     * becomes the last index. Returns null when there are no layers.
     */
    public TerrainLayer getSelectedLayer() {
        if (selectedLayer < 0) selectedLayer = 0;
        if (selectedLayer < layers.size()) {
        return layers.get(selectedLayer);}
        if (layers.size()>0){
            selectedLayer = layers.size()-1;
            return layers.get(selectedLayer);
        }
        return null;
    }

    public TerrainLayer getLayer(int layerIndex) {
        synchronized (layers) {
            return layers.get(layerIndex);
        }
    }

    /**
     * Appends a task. update starts it once the worker slot is free, so tasks run in the order
     * queued.
     */
    public void queueTask(Runnable task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
        }
    }

    /**
     * Removes the task if it has not started. If it is the running task, its thread is
     * interrupted, which stops it only if the task checks for interruption.
     */
    public void cancelTask(Runnable task) {
        synchronized (taskQueue) {
            taskQueue.remove(task);
            if (task == currentTask && workerThread != null) {
                try {
                    workerThread.interrupt();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invalidates every chunk, without holding the chunk list lock, and marks the terrain dirty.
     */
    public void invalidateChunks() {
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).invalidateAll();
        }
        dirty=true;
    }

    /**
     * Shows a progress dialog and runs the import on a new thread, so the caller returns at once.
     * context must be able to show a dialog, and the dialog is dismissed by the import thread
     * through EngineHost.runOnUiThread.
     */
    public final void importHeightMap(String path, Context context) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, 5);
        dialog.setTitle("Importing");
        dialog.setContentText("Please wait a second..");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The importer writes heights from its own thread. It uses its own thread-local scratch
        // vectors, but not the layers lock.
        Thread thread = new Thread(new HeightmapImporter(context, path, dialog));
        thread.setName("Terrain heightmap");
        thread.start();
    }

    // Inner class to handle the heavy heightmap importing logic
    public class HeightmapImporter implements Runnable {

        public final Context context;
        public final String path;
        public final SweetAlertDialog dialog;

        public HeightmapImporter(Context context, String path, SweetAlertDialog dialog) {
            this.context = context;
            this.path = path;
            this.dialog = dialog;
        }

        /**
         * Resamples the bitmap's red channel into the height grid, repaints grass and rock by
         * slope when both exist, and invalidates all chunks. It then posts a job through
         * RenderStats.post that releases chunks and dismisses the dialog. Any earlier exit,
         * including missing data, a 1-pixel-wide image or an exception, dismisses the dialog in
         * finally, because posted is still false.
         */
        @Override
        public void run() {
            boolean posted = false;
            try {
                // Returning here still runs finally, so the dialog is dismissed even without
                // terrain data.
                if (terrainData == null) return;

                Bitmap src = BitmapLoader.load(context, path);
                // These locals shadow the terrain's width field. Inside this block, width and
                // height are bitmap pixel sizes.
                int width = src.getWidth();
                int height = src.getHeight();

                if (width > 1 && height > 1) {
                    HeightData heightMap = getHeightMap();
                    int[] pixels = new int[width * height];
                    src.getPixels(pixels, 0, width, 0, 0, width, height);

                    ColorINT colorINT = new ColorINT();
                    int totalSize = resolution * resolution;
                    int lastVal = 0, currentVal;
                    int progress = 0;

                    for (int x = 0; x < resolution; x++) {
                        for (int y = 0; y < resolution; y++) {
                            // u and v span 0..1 inclusive across the grid, so the first and last
                            // cells map to opposite image edges. For cell 255 of 256, u is 1, and
                            // the pixel index is clamped to width - 1.
                            float u = x / (resolution - 1.0f);
                            float v = y / (resolution - 1.0f);
                            int pixelY = Math.min(height - 1, (int)(height * v));
                            int pixelX = Math.min(width - 1, (int)(width * u));

                            if (pixelX < width && pixelY < height) {
                                try {
                                    FloatBinaryFunction sampler = new FloatBinaryFunction() {
                                        @Override
                                        public float apply(float x, float y) {
                                            int xx = Math.min(width - 1, (int) (x * width));
                                            int p = pixels[indexOf(xx, Math.min(height - 1, (int) (y * height)), width)];
                                            colorINT.setIntColor(p);
                                            return colorINT.getRedFloat();
                                        }
                                    };
                                    // Each height is a radial average of red values around (u, v),
                                    // scaled by importHeightMapHeight. A failure at one cell is
                                    // printed and that cell keeps its old height.
                                    float h = RadialSampler.sampleAverage(u, v, 16.0f, 8.0f, 0.03f, true, sampler) * importHeightMapHeight;
                                    heightMap.set(x, y, h);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progress++;
                        }
                        // Progress UI Update
                        currentVal = (int)((progress / (float)totalSize) * 100);
                        // Progress is computed after each full column and posted only when the
                        // whole percent value changes, so at most about 100 updates reach the
                        // dialog.
                        if (lastVal != currentVal) {
                            final int shownVal = currentVal;
                            EngineHost.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dialog.setContentText("Reading " + shownVal + "%");
                                    } catch (Exception ignored) {}
                                }
                            });
                        }
                        lastVal = currentVal;
                    }
                    // The bitmap is recycled once all pixels are in the int array. The slope pass
                    // below reads only the height grid.
                    src.recycle();

                    LayerMap rockLayer = null;
                    LayerMap grassLayer = null;
                    for (int i = 0; i < layers.size(); i++) {
                        TerrainLayer l = layers.get(i);
                        if (l.useAs == TerrainLayer.LayerUse.Grass){
                            grassLayer = terrainData.getLayerMap(l);}
                        if (l.useAs == TerrainLayer.LayerUse.Rock){
                            rockLayer = terrainData.getLayerMap(l);}
                    }


                    boolean shadeIt = rockLayer!=null && grassLayer!=null;
                    // === Globals/scratches ===
                    final Vector3 v0 = scratchVector3B.get();
                    final Vector3 v1 = scratchVector3C.get();
                    final Vector3 v2 = scratchVector3D.get();
                    final Vector3 tmp = scratchVector3E.get();

                        // Uses the same triangle, slope and three-corner painting as the brushes,
                        // but over the whole grid.
                        if (shadeIt) {
                            for (int x = 0; x < resolution; x++) {
                                for (int z = 0; z < resolution; z++) {
                                    // Shading
                                    Point g0 = new Point(x, z);
                                    Point g1 = new Point(x + 1, z);
                                    Point g2 = new Point(x, z + 1);
                                    if (g1.x >= resolution) g1.x = x - 1;
                                    if (g2.y >= resolution) g2.y = z - 1;

                                    // sample heights in world units

                                    Vector3 p0 = v0.set(g0.x, heightMap.get(g0.x, g0.y) * maxHeight, g0.y);
                                    Vector3 p1 = v1.set(g1.x, heightMap.get(g1.x, g1.y) * maxHeight, g1.y);
                                    Vector3 p2 = v2.set(g2.x, heightMap.get(g2.x, g2.y) * maxHeight, g2.y);
                                    Vector3 normal = Vector3.normalInto(p0, p1, p2, tmp);
                                    float slope = 1.0f - MathUtil.abs(normal.dot(Vector3.getUnitY()));
                                    slope = MathUtil.clamp01((slope) * 1.5f);
                                    applyBrushAt(rockLayer, grassLayer, g0.x, g0.y, slope);
                                    applyBrushAt(rockLayer, grassLayer, g1.x, g1.y, slope);
                                    applyBrushAt(rockLayer, grassLayer, g2.x, g2.y, slope);

                                }

                            }
                            // Every chunk is invalidated after the full repaint, because layer
                            // data changed everywhere.
                            for (int i = 0; i < getChunkCount(); i++) {
                                TerrainColliderSet c = getChunk(i);
                                c.invalidateAll();
                            }

                    }

                    // Chunks are released and the dialog is dismissed only after this posted job
                    // runs. Until then the chunks show data from before the import.
                    JAVARuntime.Runnable handleImage = new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                        refreshChunks();
                            EngineHost.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dialog.dismissWithAnimation();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    };



                    // Setting posted means finally does not dismiss the dialog a second time.
                    RenderStats.post(handleImage);
                    posted = true;

                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                if (!posted) {
                    EngineHost.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.dismissWithAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Index into the row-major pixel array: y * width + x. On a 100-pixel-wide image, (3, 2)
         * is 203.
         */
        public final int indexOf(int x, int y,int width) {
            return y * width + x;
        }
    }

    /**
     * Copies configuration and deep-clones each layer. terrainData, chunks, LOD levels and physics
     * state are not copied, so the clone loads its own data from dataFile on its first update.
     * Collision settings and colliderHeight keep their defaults.
     */
    @Override
    public Component clone() {
        STerrain clone = new STerrain();
        clone.dataFile = dataFile;
        clone.resolution = resolution;
        clone.layersResolution = layersResolution;
        clone.width = width;
        clone.maxChunks = maxChunks;
        clone.minChunkResolution = minChunkResolution;
        clone.renderLevels = renderLevels;
        clone.minDistance = minDistance;
        clone.maxDistance = maxDistance;
        clone.maxHeight = maxHeight;
        clone.ownsData = ownsData;
        clone.importHeightMapHeight = importHeightMapHeight;
        for (int i = 0; i < layers.size(); i++) {
            clone.layers.add(layers.get(i).clone());
        }
        clone.shader = shader;
        clone.layersEditorScroll = layersEditorScroll;
        clone.tab = tab;
        return clone;
    }

    /**
     * Before serializing the component, writes the terrain data file when there are unsaved edits.
     * The file path is the resolved asset root plus dataFile. The component is then serialized as
     * a Component through the shared Gson instance.
     */
    public com.google.gson.JsonElement serialize(Context activity) {
        if (dirty && terrainData!=null){
            String dataPath = StringUtils.normalizePath(AssetPaths.resolveAssetPath(activity)+"/"+dataFile);
            File givenFile = new File(dataPath);
            // A missing file is created first. A creation failure is printed, and save is still
            // attempted.
            if (!givenFile.exists()){
               try{
                   givenFile.createNewFile();
               } catch (IOException e){
                   e.printStackTrace();
               }
            }
            terrainData.save(givenFile);
            dirty=false;
        }
        // The dirty flag is cleared only after a save, so later calls skip the file write until
        // the next edit.
        return AssetLoader.getGson().toJsonTree(this, Component.class);
    }

    /**
     * One thirty-second of the height scale. maxHeight 200 gives 6.25.
     */
    public float getStepHeight() {
        return maxHeight/32f;
    }

    /**
     * The array is null until rebuildLod runs, and level must be in 0..renderLevels-1.
     */
    public TerrainLod getLodLevel(int level) {
        return lodLevels[level];
    }

    public int getLodCount() {
        return lodLevels.length;
    }

            public float getMinBrushStrength() {
                return 0f;
            }
            public float getBrushStrength() { return 1f; }
    /**
     * Default brush radius and size are a quarter of the footprint. Width 256 gives 64 world
     * units.
     */
    public float getBrushRadius() { return width / 4.0f; }
    public float getBrushSize() { return width / 4.0f; }

    public float getBrushOffset() { return 0f; }

    public float getChunkStep() {
        return chunkStep;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Component.ComponentKind getKind() {
        return Component.ComponentKind.STerrain;
    }
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public int getMinChunkResolution() {
        return minChunkResolution;
    }

    public float getMinDistance() {
        return minDistance;
    }
    public void setMinDistance(float dis) {
        minDistance = dis;
    }

    public int getRenderLevels() {
        return renderLevels;
    }

    public float getMaxDistance() {
        return maxDistance;
    }
    public void setMaxDistance(float dis) {
        maxDistance = dis;

    }

    public float getMaxHeight() {
        return maxHeight;
    }
    public float getHeightScale() {
        return maxHeight;
    }

    public int getResolution() {
        return resolution;
    }

    public int getMaxChunks() { return maxChunks;}

    /**
     * Writes a normalized height through HeightData.put. Nothing happens without terrain data.
     * Chunks are neither released nor marked dirty here.
     */
    public void setHeight(int x, int y, float h) {
        HeightData d = getHeightMap();
        if (d != null) {
            d.put(x, y,h);
        }
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;

    }

    /**
     * Clamps the chunk count to 4..32: 40 becomes 32, and 2 becomes 4.
     */
    public void setMaxChunks(int maxChunks) {
        this.maxChunks = MathUtil.clamp(4, maxChunks, 32);
    }

    /**
     * Copies the given matrix and sets transformCache to a random value, so it no longer matches
     * the cached transform version.
     */
    public void setRenderMatrix(float[] matrix) {
        MatrixUtil.copy(matrix,renderMatrix);
        transformCache = RandomRanges.randomInt(-999999, 999999);
    }

    public void setMinChunkResolution(int minChunkResolution) {
        this.minChunkResolution = minChunkResolution;
    }

    public void setRenderLevels(int levels) {
        this.renderLevels = levels;
    }

}
