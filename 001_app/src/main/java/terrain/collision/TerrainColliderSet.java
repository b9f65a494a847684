/*
 * Holds the collision data for one terrain: a half-float height grid resampled from the terrain
 * heights, a Bullet triangle-mesh collider built from LOD 0 vertices, and splat tiles that pack
 * terrain layers into channels. update and updateAll drive a frame: updateTransform, then
 * rebuildCollider, then syncLayers. rebuildCollider starts a build on the calling thread or as a
 * terrain task. buildCollider publishes the result in pendingCollider under buildRequested, and a
 * later rebuildCollider call swaps it into activeCollider. The tile lists are locked with
 * layerColliders first.
 */
package terrain.collision;

import android.opengl.Matrix;

import render.RenderStats;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.ColliderBuilder;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Texture.Utils.TextureConfig;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import app.geometry.Matrix4;
import app.heightfield.Dimensions;
import app.heightfield.HalfFloatGrid;
import app.heightfield.HeightData;
import app.heightfield.TerrainLod;
import app.raycast.MeshBufferData;
import app.raycast.MeshBuffers;
import app.layers.LayerMap;
import texture.Texture2;
import editor.EditorState;
import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import math.MathUtil;
import mathutil.MatrixUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TerrainColliderSet {
    /**
     * These are per-thread scratch objects, so buildCollider can run on the caller thread or on a
     * queued task thread without sharing them or allocating new ones for each vertex.
     */
    public static final ThreadLocal<Matrix4> transformCache = new ThreadLocal<Matrix4>() {
        @Override
        public Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    public static final ThreadLocal<Vector3> vectorCache = new ThreadLocal<Vector3>() {
        @Override
        public Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * width, height and resolution are passed to the grid resize, and width and height also set
     * the transform offsets.
     */
    public final int width, height, resolution;
    public final int tileX, tileY;
    public final float cellSize = 3f, invCellSize = 1f / cellSize;
    /**
     * Tiles holding the terrain layers. syncLayers and markStaleLayers lock removedColliders and
     * staleColliders only while already holding layerColliders.
     */
    public final List<TerrainSplatTile> layerColliders = new ArrayList<>();
    public final List<TerrainSplatTile> removedColliders = new ArrayList<>();
    public final List<TerrainSplatTile> staleColliders = new ArrayList<>();
    /**
     * buildRequested marks a finished mesh waiting in pendingCollider and is the lock for that
     * handoff. buildRunning marks an asynchronous build in flight and serves as its own monitor.
     */
    public final AtomicBoolean buildRequested = new AtomicBoolean();
    public final AtomicBoolean buildRunning = new AtomicBoolean();
    /**
     * Geometry source handed to the ColliderBuilder. It prefers the attached mesh, falls back to
     * the pending one, and returns null when neither exists. buildCollider has already transformed
     * the positions, so the matrix reported is identity.
     */
    public final ColliderBuilder.ColliderSource colliderListener = new ColliderBuilder.ColliderSource() {
        @Override
        public float[] getMatrix() {
            return Matrix4.identity();
        }

        @Override
        public Vertex getVertex() {
            Vertex vertex;
            if (activeCollider != null) {
                vertex = new Vertex();
                vertex.setVertices(activeCollider.getVertices());
                vertex.setTriangles(activeCollider.getIndices());
            } else if (pendingCollider != null) {
                vertex = new Vertex();
                vertex.setVertices(pendingCollider.getVertices());
                vertex.setTriangles(pendingCollider.getIndices());
            } else {
                return null;
            }
            return vertex;
        }

        @Override
        public String getError() {
            return null;
        }

        @Override
        public boolean isReady() {
            return true;
        }
    };
    /**
     * Created lazily by rebuildCollider. It stays null if creation throws, and collider building
     * is then skipped.
     */
    public HalfFloatGrid heightField;
    /**
     * Set when the collider must be rebuilt. It is cleared as soon as a build starts, not when the
     * build finishes.
     */
    public boolean dirty;
    /**
     * buildCollider writes pendingCollider and rebuildCollider moves it into activeCollider.
     * pendingRunnable is the queued asynchronous build, kept so that it can be cancelled.
     */
    public TerrainMeshBuffers pendingCollider;
    public TerrainMeshBuffers activeCollider;
    public Runnable pendingRunnable;
    /**
     * The collider callback and its posted tasks read and replace this through getCollider and
     * setCollider.
     */
    public ColliderBuilder collider;
    public float offsetX, offsetZ;
    /**
     * The -1 sentinel makes the first updateTransform call compute the transform, unless that call
     * itself passes -1.
     */
    public float lastOffsetZ = -1f;
    /**
     * updateTransform writes this and buildCollider copies it, both under this array's monitor.
     */
    public final float[] transform = new float[16];

    public TerrainColliderSet(int width, int height, int resolution, int tileX, int tileY) {
        this.width = width;
        this.height = height;
        this.resolution = resolution;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public static ColliderBuilder getCollider(TerrainColliderSet owner) {
        return owner.collider;
    }

    public static ColliderBuilder setCollider(TerrainColliderSet owner, ColliderBuilder collider) {
        owner.collider = collider;
        return collider;
    }

    public TerrainSplatTile getLayerCollider(int index) {
        return layerColliders.get(index);
    }

    public int getLayerColliderCount() {
        return layerColliders.size();
    }

    /**
     * The order matters: the transform is set before rebuildCollider so that a build reads current
     * values. The builder is then registered as static when the terrain wants a path-finder
     * collider and reports it ready; otherwise it is initialized.
     */
    public void update(STerrain terrain, Dimensions dimension, float maxHeight, float offsetZ) {
        HeightData heights = terrain.getHeightMap();
        updateTransform(dimension, maxHeight, offsetZ);
        rebuildCollider(heights, terrain);
        syncLayers(terrain, dimension);
        if (collider != null) {
            boolean immediateSync = terrain.pathFinderCollider && terrain.colliderReady;
            if (immediateSync) {
                collider.registerStatic(terrain.gameObject, colliderListener);
            } else
                collider.init(terrain.gameObject, colliderListener);
        }
    }

    public final void rebuildCollider(final HeightData h, final STerrain t) {
        try {
            // The grid's source captures h from the call that creates the grid. Later calls only
            // resize the existing grid to the current resolution, width and height.
            if (heightField == null)
                heightField = new HalfFloatGrid(resolution, new HalfFloatGrid.ZeroSource() {
                    public int getSize() {
                        return h.getResolution();
                    }

                    public float valueAt(int x, int y) {
                        return h.getHeight(x, y);
                    }
                }, HalfFloatGrid.BorderMode.BillinearBorders, TextureConfig.FilterMode.Nearest);
            heightField.resize(resolution, width, height);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // In the editor, an asynchronous build in flight is abandoned: the flag is cleared and
        // dirty is set, so the check below starts a fresh build within this same call. The queued
        // task is cancelled only for a first collider in BlockGame mode.
        if (!EditorState.isPlaying()) {
            synchronized (buildRunning) {
                if (buildRunning.get()) {
                    if (activeCollider == null && t.chunkFirstCollider == STerrain.ColliderMode.BlockGame && pendingRunnable != null) {
                        t.cancelTask(pendingRunnable);
                        pendingRunnable = null;
                    }
                    synchronized (buildRunning) {
                        buildRunning.set(false);
                    }
                    dirty = true;
                }
            }
        }
        if (t.enableCollision && heightField != null && heightField.isReady()) {
            // A build needs LOD 0 vertex data and a terrain ready to render. If these are missing,
            // dirty stays set and the next call tries again.
            if (dirty && t.getLodCount() > 0 && t.readyToRender &&
                    t.getLodLevel(0) != null && t.getLodLevel(0).getVertexData() != null) {
                boolean startBuild = false;
                synchronized (buildRunning) {
                    startBuild = !buildRunning.get();
                }
                // an existing collider is kept; a missing one is always built asynchronously
                boolean forceAsync = false;
                if (startBuild && EditorState.isPlaying()) {
                    if (activeCollider != null) startBuild = false;
                    else forceAsync = true;
                }
                if (startBuild) {
                    boolean async = forceAsync;
                    // In the editor, chunkFirstCollider decides the first build and
                    // chunkNextCollider decides rebuilds. Only the Async mode defers the work to a
                    // task.
                    if (!forceAsync) {
                        if (activeCollider == null)
                            async = t.chunkFirstCollider == STerrain.ColliderMode.Async;
                        else
                            async = t.chunkNextCollider == STerrain.ColliderMode.Async;
                    }
                    if (async) {
                        // The flag is raised before queueing, so a second call cannot start
                        // another build while this one waits.
                        synchronized (buildRunning) {
                            buildRunning.set(true);
                        }
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (h != null) {
                                    try {
                                        buildCollider(h, t);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    } catch (OutOfMemoryError or) {
                                        or.printStackTrace();
                                        System.gc();
                                        RenderStats.postDelayed(15, new JAVARuntime.Runnable() {
                                            @Override
                                            public void run() {
                                                dirty = true;
                                            }
                                        });
                                    }
                                }
                                // Cleared after success, a caught Exception or an
                                // OutOfMemoryError, so that a failed build does not block the next
                                // one.
                                synchronized (buildRunning) {
                                    buildRunning.set(false);
                                }
                                pendingRunnable = null;
                            }
                        };
                        t.queueTask(pendingRunnable);
                    } else {
                        // Synchronous build on the calling thread, with the same failure handling
                        // as the task.
                        try {
                            buildCollider(h, t);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (OutOfMemoryError er) {
                            er.printStackTrace();
                            System.gc();
                            RenderStats.postDelayed(15, new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    dirty = true;
                                }
                            });
                        }
                    }
                    // Cleared as soon as a build starts, even one still queued, so later calls do
                    // not start a duplicate.
                    dirty = false;
                }
            }
            // Handoff from buildCollider, using the same lock it published under: the old mesh is
            // queued for detach and the new one for attach. This runs on every call, so a mesh
            // built asynchronously is attached by the first call after the build finishes.
            synchronized (buildRequested) {
                if (buildRequested.get()) {
                    if (activeCollider != null) {
                        t.queueDetach(activeCollider);
                        activeCollider = null;
                    }
                    t.queueAttach(pendingCollider);
                    activeCollider = pendingCollider;
                    pendingCollider = null;
                    buildRequested.set(false);
                }
            }
        }
    }

    /**
     * Works in three passes: it adds a tile slot for each terrain layer that no tile holds yet,
     * empties the slots of tiles marked stale, and then drops tiles holding none of the current
     * layers before rebuilding the rest.
     */
    public final void syncLayers(STerrain t, Dimensions dimensions) {
        for (int i = 0; i < t.getLayerCount(); i++) {
            TerrainLayer handle = t.getLayer(i);
            LayerMap layer = t.getLayerMap(handle);
            TerrainSplatTile collider = findLayerCollider(handle);
            if (collider == null) addLayer(handle, layer);
        }
        synchronized (layerColliders) {
            synchronized (staleColliders) {
                // markStaleLayers queues these tiles. Here their slots are cleared and the queue
                // is emptied.
                for (int i = 0; i < staleColliders.size(); i++)
                    staleColliders.get(i).clearSlots();
                staleColliders.clear();
            }
            synchronized (removedColliders) {
                // A tile is kept while it contains at least one current layer. A tile whose layers
                // are all gone is queued for removal.
                for (int i = 0; i < layerColliders.size(); i++) {
                    TerrainSplatTile collider = layerColliders.get(i);
                    boolean exist = false;
                    for (int j = 0; j < t.getLayerCount(); j++) {
                        if (collider.containsLayer(t.getLayer(j))) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) removedColliders.add(collider);
                }
                removeStaleLayers();
            }
            for (int i = 0; i < layerColliders.size(); i++)
                layerColliders.get(i).rebuild(dimensions);
        }
    }

    /**
     * Releases each renderer before removing its tile, then empties the queue. It takes no locks
     * itself; syncLayers calls it while holding layerColliders and removedColliders.
     */
    public final void removeStaleLayers() {
        for (int i = 0; i < removedColliders.size(); i++) {
            removedColliders.get(i).releaseRenderer();
        }
        layerColliders.removeAll(removedColliders);
        removedColliders.clear();
    }

    /**
     * Render-side half of the frame update: it refreshes each tile and completes the grid upload.
     */
    public void updateRender(STerrain terrain, Dimensions dimension, float maxHeight, float offsetZ) {
        prepareLayers(terrain, dimension);
        if (heightField != null)
            heightField.finishUpload();
    }

    public final void prepareLayers(STerrain t, Dimensions dimensions) {
        synchronized (layerColliders) {
            for (int i = 0; i < layerColliders.size(); i++) {
                TerrainSplatTile collider = layerColliders.get(i);
                collider.refresh(dimensions);
            }
        }
    }

    /**
     * Recomputes only when scale differs from the last value. Both offsets divide by
     * dimension.cols and multiply by maxHeight: width 512, cols 4 and maxHeight 2 give offsetX
     * 256. The matrix starts as identity, is translated by (offsetX, 0, offsetZ), and is then
     * scaled on x and z by scale.
     */
    public final void updateTransform(Dimensions dimension, float maxHeight, float scale) {
        if (lastOffsetZ != scale) {
            lastOffsetZ = scale;
            float offsetX = (float) width / dimension.cols * maxHeight;
            float offsetZ = (float) height / dimension.cols * maxHeight;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            // Written under the same lock that buildCollider copies it under.
            synchronized (transform) {
                Matrix.setIdentityM(transform, 0);
                Matrix.translateM(transform, 0, offsetX, 0f, offsetZ);
                MatrixUtil.scale(transform, scale, 1f, scale);
            }
        }
    }

    /**
     * First-fit packing: the layer goes into the first tile with a free channel. A new tileX by
     * tileY tile is appended only when every tile is full.
     */
    public final void addLayer(TerrainLayer layer, LayerMap map) {
        synchronized (layerColliders) {
            for (int i = 0; i < layerColliders.size(); i++) {
                TerrainSplatTile collider = layerColliders.get(i);
                if (collider.hasFreeChannel()) {
                    collider.addLayer(layer, map);
                    return;
                }
            }
            TerrainSplatTile newCollider = new TerrainSplatTile(tileX, tileY);
            newCollider.addLayer(layer, map);
            layerColliders.add(newCollider);
        }
    }

    public void resetLayers() {
        synchronized (layerColliders) {
            for (int i = 0, listSize = layerColliders.size(); i < listSize; i++) {
                TerrainSplatTile collider = layerColliders.get(i);
                collider.markDirty();
            }
        }
    }

    /**
     * Cancels the queued build if one exists and clears the running flag. dirty is set in either
     * case, so the next rebuildCollider starts a new build.
     */
    public void cancelPendingBuild(STerrain terrain) {
        if (pendingRunnable != null) {
            terrain.cancelTask(pendingRunnable);
            pendingRunnable = null;
            synchronized (buildRunning) {
                buildRunning.set(false);
            }
        }
        dirty = true;
    }

    /**
     * Unlike dispose, this keeps the grid and tiles: it only invalidates the grid and restarts
     * collider building.
     */
    public void releaseAll(STerrain terrain) {
        if (heightField != null) {
            heightField.invalidate();
        }
        cancelPendingBuild(terrain);
    }

    public void invalidateLayer(TerrainLayer handle) {
        TerrainSplatTile collider = findLayerCollider(handle);
        if (collider != null) collider.markDirty();
    }

    public void invalidateAll() {
        for (int i = 0; i < layerColliders.size(); i++)
            layerColliders.get(i).markDirty();
    }

    /**
     * Builds collider geometry from LOD 0. Each vertex keeps its transformed x and z, while y is
     * resampled from the height grid at the vertex's position before the transform. If LOD 0 or
     * its vertex data is missing, it does nothing.
     */
    public final void buildCollider(HeightData h, STerrain t) {
        if (t.getLodCount() > 0 && t.getLodLevel(0) != null &&
                t.getLodLevel(0).getVertexData() != null) {
            TerrainLod lod = t.getLodLevel(0);
            MeshBuffers mesh = new MeshBuffers();
            MeshBufferData data = new MeshBufferData();
            // One xyz triple is written per vertex. The position is reset before and after filling
            // so that readers start at the first value.
            NativeFloatBuffer vertices = new NativeFloatBuffer(lod.getVertexData().size());
            vertices.position(0);
            Matrix4 mtx = transformCache.get();
            // Copied under the transform lock so a concurrent updateTransform cannot leave a
            // half-written matrix.
            synchronized (transform) {
                mtx.set(transform);
            }
            Vector3 pos = vectorCache.get();
            float colliderHeight = t.colliderHeight;
            for (int i = 0; i < lod.getVertexCount(); i++) {
                lod.getVertex(i, pos);
                // Grid coordinates come from the local x and z, read before the transform is
                // applied.
                float u = MathUtil.toUnitRange(pos.getX());
                float v = MathUtil.toUnitRange(pos.getZ());
                float surfaceMask = lod.getMask().get(i);
                mtx.transformPoint(pos, pos);
                // Truncated, then clamped to the grid. For example, u 0.5 on a grid 256 wide gives
                // 128, and u 1.0 gives 256, which is clamped to 255.
                int px = (int) (u * heightField.getWidth()),
                        py = (int) (v * heightField.getHeight());
                px = MathUtil.clamp(0, px, heightField.getWidth() - 1);
                py = MathUtil.clamp(0, py, heightField.getHeight() - 1);
                float normalizedHeight = heightField.getValue(px, py);
                // Replaces any y produced by the transform with normalized height times maxHeight
                // times colliderHeight times the vertex mask, so a mask of 0 puts the vertex at y
                // 0.
                pos.setY(normalizedHeight * t.maxHeight * colliderHeight * surfaceMask);
                vertices.putXYZ(pos.getX(), pos.getY(), pos.getZ());
            }
            vertices.position(0);
            data.positions = vertices;
            data.positionStride = 3;
            data.positionOffset = lod.getVertexCount();
            data.indices = lod.getIndices();
            data.indexStride = 3;
            data.triangleCount = lod.getTriangleCount();
            mesh.addIndexedBuffer(data);
            BvhTriangleMeshShape colliderShape = new BvhTriangleMeshShape(mesh, true, true);
            // Published under buildRequested, so the swap in rebuildCollider sees the flag and the
            // mesh together. A newer result replaces one that has not been swapped in yet.
            synchronized (buildRequested) {
                buildRequested.set(true);
                pendingCollider = new TerrainMeshBuffers(colliderShape, vertices, lod.getIndices().clone(), new TerrainColliderCallback(this, t));
            }
        }
    }

    /**
     * Releases the grid and every tile renderer, then queues the attached collider for detach.
     */
    public void dispose(STerrain terrain) {
        if (heightField != null) {
            heightField.release();
            heightField = null;
        }
        synchronized (layerColliders) {
            for (int i = 0; i < layerColliders.size(); i++) {
                layerColliders.get(i).releaseRenderer();
            }
            layerColliders.clear();
        }
        if (activeCollider != null) {
            terrain.queueDetach(activeCollider);
            activeCollider = null;
        }
    }

    /**
     * Returns the first tile that gives the layer a channel, or null if no tile does.
     */
    public final TerrainSplatTile findLayerCollider(TerrainLayer layer) {
        synchronized (layerColliders) {
            for (int i = 0; i < layerColliders.size(); i++) {
                TerrainSplatTile collider = layerColliders.get(i);
                if (collider.getChannel(layer) != TerrainSplatTile.Channel.None) {
                    return collider;
                }
            }
        }
        return null;
    }

    public float getLastOffsetZ() {
        return lastOffsetZ;
    }

    public Texture2 getCollisionMesh() {
        if (heightField != null) {
            return heightField.getTexture();
        } else return null;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float[] getTransform() {
        return transform;
    }

    public boolean hasCollider() {
        return activeCollider != null;
    }

    /**
     * Queues every tile once, skipping tiles already queued. syncLayers clears their slots on its
     * next call.
     */
    public void markStaleLayers() {
        synchronized (layerColliders) {
            synchronized (staleColliders) {
                for (int i = 0; i < layerColliders.size(); i++) {
                    TerrainSplatTile collider = layerColliders.get(i);
                    if (!staleColliders.contains(collider)) staleColliders.add(collider);
                }
            }
        }
    }

    public boolean isBuildPending() {
        synchronized (buildRunning) {
            return buildRunning.get();
        }
    }

    /**
     * Combines update and updateRender in a single call, but neither initializes nor registers the
     * ColliderBuilder.
     */
    public void updateAll(STerrain terrain, Dimensions dimension, float maxHeight, float offsetZ) {
        HeightData heights = terrain.getHeightMap();
        updateTransform(dimension, maxHeight, offsetZ);
        rebuildCollider(heights, terrain);
        syncLayers(terrain, dimension);
        prepareLayers(terrain, dimension);
        if (heightField != null)
            heightField.finishUpload();
    }
}
