package vox;

import static org.junit.Assert.assertTrue;

import app.voxel.VoxelChunkRegistry;
import app.voxeldata.BlockMap;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoxelFallTest {
    @Test
    public void bodyFallsOntoTheVoxelFloorAndStaysOnIt() {
        GameObject ground = new GameObject("chunk");
        VoxelChunk chunk = new VoxelChunk(0, 0, 8, 4);
        ground.addComponent(chunk);
        chunk.blocks = new BlockMap(8, 4);
        // A floor one block thick: its top is at y = 1.
        for (int x = 0; x < 8; x++)
            for (int z = 0; z < 8; z++) chunk.blocks.set(x, z, 0, 1);
        VoxelChunkRegistry.registerChunk(chunk);
        VoxelChunkRegistry.processChunkUpdates();

        GameObject player = new GameObject("player");
        player.transform.position.set(4.5f, 3f, 4.5f);
        VoxelPhysics physics = new VoxelPhysics();
        player.addComponent(physics);
        // Attaching the collider hands it to the VoxelPhysics on its object.
        player.addComponent(new VoxelCollider());
        assertTrue(physics.colliders.size() == 1);

        // Four seconds of ticks at the default 24 per second; a free fall would end far below 0.
        for (int i = 0; i < 96; i++) physics.tickPhysics(1 / 24f);

        float y = player.transform.position.getY();
        assertTrue("resting height " + y, y >= 0.8f && y <= 1.6f);
    }
}
