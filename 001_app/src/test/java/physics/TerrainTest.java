/*
 * Checks that a terrain's chunk colliders, built from a saved height file read through the app's
 * assets, hold up a falling rigidbody. Play mode is on for the test and reset after it. Frames run
 * until every chunk collider is attached. A crate is then dropped and compared with the terrain's
 * height at its x and z.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.text.Guid;
import editor.EditorState;

/**
 * Robolectric supplies the application that useContext hands to the host, so the terrain can open
 * its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class TerrainTest {
    @After
    public void stopPlaying() {
        // EditorState.playing is static, so resetting it keeps later tests out of play mode.
        EditorState.playing = false;
    }

    @Test
    public void fallingBoxRestsOnTheTerrainCollider() {
        EditorState.playing = true;
        Scene scene = new Scene();
        scene.useContext(RuntimeEnvironment.getApplication());
        // Terrain/flat.ter: a 16 x 16 height grid at 0.25, written by TerrainData.save.
        STerrain terrain = new STerrain();
        terrain.dataFile = new Guid("Terrain/flat.ter");
        terrain.resolution = terrain.layersResolution = 16;
        terrain.width = 16;
        terrain.maxHeight = 8;
        // Four chunks at most, matching the count asserted once loading is done.
        terrain.setMaxChunks(4);
        terrain.minChunkResolution = 4;
        GameObject ground = new GameObject("ground");
        ground.physics.setController(new Staticbody());
        ground.addComponent(terrain);
        scene.world.objects.add(ground);

        // The chunk colliders are built on the terrain's worker thread; frames run until all landed.
        long end = System.currentTimeMillis() + 5000;
        // The loop also continues while the count is still 0, so it cannot end before the chunks
        // are known. Each pass runs one frame and fails once 5 seconds have gone by.
        while (terrain.attachedChunks.size() < terrain.getChunkCount() || terrain.getChunkCount() == 0) {
            assertTrue("the chunk colliders are attached in time", System.currentTimeMillis() < end);
            scene.frames(1);
        }
        assertEquals(4, terrain.getChunkCount());

        GameObject crate = scene.box("crate", 5, 6, 11, 0.5f, 0.5f, 0.5f, new Rigidbody());
        scene.frames(180);
        float surface = terrain.getWorldHeight(new Vector3(5, 0, 11));
        // The expected surface of 2 equals the file's height of 0.25 times maxHeight 8.
        assertEquals(2, surface, 1e-4);
        // The surface at 2 plus the crate's half height of 0.5 gives a rest height of 2.5.
        assertEquals("rests on the terrain", surface + 0.5f, crate.transform.getPosition().getY(), 0.06f);
        scene.world.release();
    }
}
