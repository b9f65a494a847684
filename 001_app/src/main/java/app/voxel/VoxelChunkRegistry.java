/*
 * Keeps the static list of active voxel chunks, with pending add and remove queues that
 * processChunkUpdates applies. registerChunk queues a chunk and activates rebuildListener, whose
 * onDetached runs the update; the update deactivates the listener once no chunks are active.
 * Lookups scan activeChunks and queue chunks whose GameObject is no longer alive rather than
 * removing them mid-scan. During an update, ready chunks that share a chunk column are reduced by
 * destroying the others.
 */
package app.voxel;

import JAVARuntime.Vector3;

import app.module.EngineModule;
import app.scene.GameObjectUtils;
import app.script.ProfilerSample;
import app.script.ScriptBridge;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoxelChunkRegistry {

    /**
     * Drives processChunkUpdates through the engine module's onDetached callback.
     */
    public static final EngineModule rebuildListener = new EngineModule() {
        @Override
        public void onDetached() {
            VoxelChunkRegistry.runUpdate();
        }
    };
    public static final List<VoxelChunk> activeChunks;
    public static final List<VoxelChunk> chunksToRemove;
    public static final List<VoxelChunk> chunksToAdd;

    public static void runUpdate() {
        VoxelChunkRegistry.processChunkUpdates();
    }

    /**
     * A null chunk throws at once; a chunk registered twice before an update is queued only once.
     * It is not in activeChunks, and containsChunk returns false, until the next update.
     */
    public static void registerChunk(VoxelChunk chunk) {
        Objects.requireNonNull(chunk, "chunk can't be null");

        synchronized (VoxelChunkRegistry.chunksToAdd) {
            if (!VoxelChunkRegistry.chunksToAdd.contains(chunk)) {
                VoxelChunkRegistry.chunksToAdd.add(chunk);
            }
        }

        rebuildListener.activate();
    }

    public static VoxelChunk getChunk(int index) {
        // Out-of-range indexes throw from List.get.
        return VoxelChunkRegistry.activeChunks.get(index);
    }

    public static int getChunkCount() {
        return VoxelChunkRegistry.activeChunks.size();
    }

    public static boolean containsChunk(VoxelChunk chunk) {
        return VoxelChunkRegistry.activeChunks.contains(chunk);
    }

    public static int getBlockAt(int worldX, int worldY, int worldZ) {
        final VoxelChunk chunk = VoxelChunkRegistry.findChunkAt(worldX, worldY, worldZ);
        // -1 means no active chunk contains the block.
        if (chunk != null) return chunk.getBlock(worldX, worldY, worldZ);
        else return -1;
    }

    /**
     * Coordinates are floored, so x = -0.5 reads block column -1, not 0.
     */
    public static int getBlockAtPosition(Vector3 position) {
        return VoxelChunkRegistry.getBlockAt(
                (int) Math.floor(position.getX()),
                (int) Math.floor(position.getY()),
                (int) Math.floor(position.getZ())
        );
    }

    /**
     * Returns the first live chunk containing the block, or null. Dead chunks found on the way are
     * only queued, so activeChunks is not changed during this scan.
     */
    public static VoxelChunk findChunkAt(int worldX, int worldY, int worldZ) {
        final int count = VoxelChunkRegistry.activeChunks.size();
        VoxelChunk chunk;

        for (int i = 0; i < count; i++) {
            chunk = VoxelChunkRegistry.activeChunks.get(i);
            if (chunk != null) {
                if (GameObjectUtils.isAlive(chunk.gameObject)) {
                    if (chunk.containsBlock(worldX, worldY, worldZ)) return chunk;
                } else VoxelChunkRegistry.queueRemove(chunk);
            }
        }

        return null;
    }

    public static void queueRemove(VoxelChunk chunk) {
        Objects.requireNonNull(chunk, "chunk can't be null");

        synchronized (VoxelChunkRegistry.chunksToRemove) {
            if (!VoxelChunkRegistry.chunksToRemove.contains(chunk)) {
                VoxelChunkRegistry.chunksToRemove.add(chunk);
            }
        }
    }

    public static void processChunkUpdates() {
        // Profiling only happens when ScriptBridge is enabled; otherwise a null sample is passed
        // to apply at the end.
        final ProfilerSample sample = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Voxel chunks update") : null;

        int i, j, count;
        VoxelChunk chunkA, chunkB;

        // Additions are applied before removals, so a chunk both registered and queued for removal
        // in the same cycle ends up removed.
        synchronized (VoxelChunkRegistry.chunksToAdd) {
            if (!VoxelChunkRegistry.chunksToAdd.isEmpty()) {
                for (i = 0; i < VoxelChunkRegistry.chunksToAdd.size(); i++) {
                    chunkA = VoxelChunkRegistry.chunksToAdd.get(i);

                    if (chunkA != null) {
                        if (!VoxelChunkRegistry.activeChunks.contains(chunkA)) {
                            VoxelChunkRegistry.activeChunks.add(chunkA);
                        }
                    }
                }

                VoxelChunkRegistry.chunksToAdd.clear();
            }
        }

        // The two queue locks are taken one after the other, never nested.
        synchronized (VoxelChunkRegistry.chunksToRemove) {
            if (!VoxelChunkRegistry.chunksToRemove.isEmpty()) {
                VoxelChunkRegistry.activeChunks.removeAll(VoxelChunkRegistry.chunksToRemove);
                VoxelChunkRegistry.chunksToRemove.clear();
            }
        }

        // When no chunks remain, the listener is deactivated; the next registerChunk activates it
        // again.
        if (!VoxelChunkRegistry.activeChunks.isEmpty()) {
            count = VoxelChunkRegistry.activeChunks.size();

            for (i = 0; i < count; i++) {
                chunkA = VoxelChunkRegistry.activeChunks.get(i);

                if (chunkA != null && chunkA.isReady()) {

                    // Destroy any other ready chunk that occupies the same chunk position
                    for (j = 0; j < count; j++) {
                        chunkB = VoxelChunkRegistry.activeChunks.get(j);

                        if (j != i && chunkA != chunkB && chunkB.isReady()) {
                            // Only X and Z are compared, so chunks at different heights in the
                            // same column count as duplicates.
                            if (chunkB.getChunkX() == chunkA.getChunkX()
                                    && chunkB.getChunkZ() == chunkA.getChunkZ()) {
                                GameObjectUtils.initializeRecursive(chunkB.gameObject);
                                chunkB.destroy();
                                chunkB.release();
                                // Removal is only queued here; the destroyed chunk stays in
                                // activeChunks until the next update drains the queue.
                                VoxelChunkRegistry.queueRemove(chunkB);
                            }
                        }
                    }
                }
            }
        } else VoxelChunkRegistry.rebuildListener.deactivate();

        ScriptBridge.apply(sample);
    }

    static {
        // Copy-on-write, so a background search reads a consistent list while the engine
        // changes it.
        activeChunks = new CopyOnWriteArrayList<>();
        chunksToRemove = new ArrayList<>();
        chunksToAdd = new ArrayList<>();
    }
}
