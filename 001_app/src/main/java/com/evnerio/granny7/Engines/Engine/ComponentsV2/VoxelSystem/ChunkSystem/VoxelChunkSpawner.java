package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import app.voxel.VoxelSpawnerRegistry;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Marks an object that spawns voxel chunks; it is listed in VoxelSpawnerRegistry from its first
 * update until play stops or it is destroyed.
 */
public class VoxelChunkSpawner extends Component {
    public static final String NAME = "VoxelChunkSpawner";

    public VoxelChunkSpawner() {
        super(NAME);
    }

    @Override
    public void start(GameObject gameObject, boolean recursive) {
        super.start(gameObject, recursive);
        VoxelSpawnerRegistry.registerSpawner(this);
    }

    @Override
    public void stop(GameObject gameObject, boolean recursive) {
        super.stop(gameObject, recursive);
        VoxelSpawnerRegistry.unregisterSpawner(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoxelSpawnerRegistry.unregisterSpawner(this);
    }

    @Override
    public Component clone() {
        return new VoxelChunkSpawner();
    }
}
