package com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import app.voxel.VoxelSpawnerRegistry;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

/**
 * Marks an object that spawns voxel chunks; it is listed in VoxelSpawnerRegistry from its first
 * update until play stops or it is destroyed, and each VoxelGeneratorComponent spawns the chunks
 * around it (see spawnChunks).
 */
public class VoxelChunkSpawner extends Component {
    public static final String NAME = "VoxelChunkSpawner";

    /**
     * Chunks are spawned this many chunks around the spawner's own, on each side.
     */
    public int radius = 1;

    public VoxelChunkSpawner() {
        super(NAME);
    }

    /**
     * Gives the generator's object, as children at their corners, the chunks it lacks around this
     * spawner; they draw with the material of the generator object's ModelRenderer, if it has one.
     */
    public void spawnChunks(GameObject generator) {
        Vector3 position = gameObject.transform.getGlobalPosition();
        int centerX = Math.floorDiv((int) Math.floor(position.getX()), VoxelChunk.WIDTH);
        int centerZ = Math.floorDiv((int) Math.floor(position.getZ()), VoxelChunk.WIDTH);
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                if (hasChunk(generator, x, z)) continue;
                GameObject object = new GameObject(VoxelChunk.NAME + " " + x + " " + z);
                object.transform.position.set(x * VoxelChunk.WIDTH, 0, z * VoxelChunk.WIDTH);
                object.addComponent(new VoxelChunk(x, z, VoxelChunk.WIDTH, VoxelChunk.HEIGHT));
                ModelRenderer model = generator.findComponent(ComponentKind.ModelRenderer);
                if (model != null) object.addComponent(new ModelRenderer(null, model.materialFile));
                generator.addChild(object);
            }
        }
    }

    public static boolean hasChunk(GameObject generator, int chunkX, int chunkZ) {
        for (GameObject child : generator.getChildren()) {
            for (Component c : child.getComponentsByName(VoxelChunk.NAME)) {
                VoxelChunk chunk = (VoxelChunk) c;
                if (chunk.chunkX == chunkX && chunk.chunkZ == chunkZ && !child.isDestroyed()) return true;
            }
        }
        return false;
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
        VoxelChunkSpawner clone = new VoxelChunkSpawner();
        clone.radius = radius;
        return clone;
    }
}
