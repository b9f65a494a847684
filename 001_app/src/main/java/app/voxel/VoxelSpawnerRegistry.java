/*
 * Keeps a static list of voxel chunk spawners without duplicates, guarded by locking on the list
 * itself; removing a spawner that is not listed changes nothing.
 */
package app.voxel;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner;

import java.util.ArrayList;
import java.util.List;

public class VoxelSpawnerRegistry {

    public static final List<VoxelChunkSpawner> spawners;

    /**
     * Adding a spawner already in the list, as judged by equals, is ignored.
     */
    public static void registerSpawner(VoxelChunkSpawner spawner) {
        synchronized (VoxelSpawnerRegistry.spawners) {
            if (!VoxelSpawnerRegistry.spawners.contains(spawner)) {
                VoxelSpawnerRegistry.spawners.add(spawner);
            }
        }
    }

    public static void unregisterSpawner(VoxelChunkSpawner spawner) {
        synchronized (VoxelSpawnerRegistry.spawners) {
            VoxelSpawnerRegistry.spawners.remove(spawner);
        }
    }

    static {
        spawners = new ArrayList<>();
    }
}
