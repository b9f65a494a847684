package vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import JAVARuntime.Flatland;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.voxel.VoxelChunkRegistry;
import core.AssetRoot;
import input.InputHandler;

/**
 * vox-spawn.world: a generator whose script (Flatland) makes grass at height 3 over stone and keeps
 * the chunks the engine stores, a chunk saved in the file, and a walker with a chunk spawner.
 */
@RunWith(RobolectricTestRunner.class)
public class VoxelSpawnTest {
    @Test
    public void chunksSpawnAroundTheWalkerAndADugBlockStaysDugAfterAReload() {
        Flatland.stored.clear();
        VoxelChunkRegistry.activeChunks.clear();
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        GameObject land = AssetRoot.loadWorld("compiled/vox-spawn.world", player).objects.get(0);
        Device.surface(player, 64, 64);
        Device.frames(player, 2, 0.1f);
        // The walker stands in chunk (0, 0): the nine chunks around it, the saved (0, 1) among them,
        // with the defaults its file leaves out.
        assertEquals(9, land.getChildCount());
        VoxelChunk saved = (VoxelChunk) land.getChild(0).getComponentsByName(VoxelChunk.NAME).get(0);
        assertSame(saved, VoxelChunkRegistry.findChunkAt(8, 3, 24));
        assertEquals(16, saved.tileCount);
        assertEquals(1, VoxelChunkRegistry.getBlockAt(8, 3, 24));

        // Ten seconds at walk speed take it 20 blocks along z, into chunk (0, 1): row 2 spawns.
        InputHandler.getAxis("joystick").setValue(new Vector2(0, 1));
        Device.frames(player, 100, 0.1f);
        InputHandler.getAxis("joystick").setValue(new Vector2(0, 0));
        assertEquals(12, land.getChildCount());
        assertNotNull(VoxelChunkRegistry.findChunkAt(8, 3, 40));

        VoxelChunk chunk = VoxelChunkRegistry.findChunkAt(8, 3, 8);
        chunk.blocks.set(8, 8, 3, 0);
        chunk.markDirty();
        AssetRoot.loadWorld("compiled/vox-spawn.world", player);
        Device.frames(player, 2, 0.1f);
        assertEquals(0, VoxelChunkRegistry.getBlockAt(8, 3, 8));
        assertEquals(1, VoxelChunkRegistry.getBlockAt(9, 3, 8));
        AssetRoot.quit();
    }
}
