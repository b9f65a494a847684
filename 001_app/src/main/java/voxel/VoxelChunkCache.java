package voxel;

import JAVARuntime.Vector3;

import app.scene.GameObjectUtils;
import app.voxel.VoxelChunkRegistry;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;

/**
 * Cache for VoxelChunks.
 * Uses a fixed-size array with LRU-like behavior (Most Recently Used at 0).
 * Included: Lazy cache cleanup and VoxelChunkRegistry fallback.
 */
public class VoxelChunkCache {

    /**
     * Slots may hold null after lazy cleanup; index 0 holds the chunk found most recently.
     */
    public VoxelChunk[] chunks;
    public int capacity;

    public VoxelChunkCache(int capacity) {
        this.chunks = new VoxelChunk[capacity];
        this.capacity = capacity;
    }

    /**
     * Gets the block ID at specific coordinates.
     * Returns -1 if the chunk is not found.
     */
    public int getBlock(int x, int y, int z) {
        VoxelChunk chunk = findChunk(x, y, z);
        if(chunk != null) {
            return chunk.getBlock(x, y, z);
        }
        return -1;
    }

    public int getBlockAt(Vector3 position) {
        // Coordinates are floored, so a position of -0.5 reads from coordinate -1, not
        // 0.
        return getBlock((int) Math.floor(position.getX()), (int) Math.floor(position.getY()), (int) Math.floor(position.getZ()));
    }

    /**
     * Returns null when no live chunk contains the point. A hit reorders the array, and a registry
     * hit also pushes every entry back one slot.
     */
    public VoxelChunk findChunk(int x, int y, int z) {
        // 1. Cache Search
        for(int i = 0; i < capacity; i++) {
            VoxelChunk chunk = chunks[i];
            if(chunk != null) {
                // Lazy Cleanup: if chunk is not alive, remove it from cache
                if(!GameObjectUtils.isAlive(chunk.gameObject)) {
                    // Clearing leaves a hole instead of compacting, so later entries keep their
                    // positions.
                    chunks[i] = null;
                    continue;
                }

                if(chunk.containsBlock(x, y, z)) {
                    // MTF (Move to Front) logic: Put the found chunk at index 0
                    if(i > 0) {
                        // A swap changes only two slots; the old front entry moves to slot i.
                        VoxelChunk temp = chunks[0];
                        chunks[0] = chunk;
                        chunks[i] = temp;
                    }
                    return chunk;
                }
            }
        }

        // 2. Registry Fallback
        // If we are here, we missed the cache or found a stale entry.
        try {
            VoxelChunk found = VoxelChunkRegistry.findChunkAt(x, y, z);

            if(found != null) {
                // Shift items down (0->1, 1->2...) to make room at 0
                // Warning: If cache is full, the last element is lost.
                for(int i = capacity - 1; i > 0; i--) {
                    chunks[i] = chunks[i - 1];
                }
                chunks[0] = found;
                return found;
            }
        } catch(IndexOutOfBoundsException e) {
            return null;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
