/*
 * Casts rays against one chunk's built mesh, with the chunk's owner moved away from the origin,
 * and checks the nearest face hit. A ray straight down onto a filled column must report the owner,
 * the distance, the point and the upward normal of the column's top. A ray beside the column must
 * return null.
 */
package vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.voxel2.NearestChunkFinder;
import app.voxel2.VoxelSources;
import app.voxeldata.BlockMap;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import raycast.RayQuery;
import raycast.VoxelHit;

@RunWith(RobolectricTestRunner.class)
public class VoxelPickTest {
    @Test
    public void rayDownOntoChunkHitsTheTopOfTheFilledColumn() {
        GameObject owner = new GameObject("chunk");
        // Moving the owner to (10, 0, 20) puts the local column (1, 2) at world x 11..12 and z
        // 22..23.
        owner.transform.position.set(10, 0, 20);
        VoxelChunk chunk = new VoxelChunk(0, 0, 4, 4);
        owner.addComponent(chunk);
        chunk.gameObject = owner;
        chunk.blocks = new BlockMap(4, 4);
        // One column, three blocks high, at local (1, 2).
        for (int y = 0; y < 3; y++) chunk.blocks.set(1, 2, y, 1);
        // The picker tests the mesh it is handed, so the mesh is built and kept here first.
        chunk.vertex = chunk.buildMesh(VoxelSources.NULL_SOURCE);

        NearestChunkFinder.SearchState state = new NearestChunkFinder.SearchState();
        // The ray starts at y 10 over the column's centre and points down. The column top is y 3,
        // three blocks high, so it is hit 10 - 3 = 7 along the ray, well within the limit of 50.
        state.query = new RayQuery(new Vector3(11.5f, 10, 22.5f), new Vector3(0, -1, 0), 50);
        VoxelHit hit = NearestChunkFinder.pickChunkIntersection(state, chunk, chunk.vertex);

        assertNotNull(hit);
        assertSame(owner, hit.hitObject);
        assertEquals(7f, hit.getDistance(), 1e-4f);
        assertEquals(3f, hit.point.getY(), 1e-4f);
        assertEquals(1f, hit.normal.getY(), 1e-4f);

        // A ray beside the column reaches no face.
        state.query = new RayQuery(new Vector3(13.5f, 10, 20.5f), new Vector3(0, -1, 0), 50);
        // World (13.5, 20.5) is local (3.5, 0.5), a column with no blocks.
        assertNull(NearestChunkFinder.pickChunkIntersection(state, chunk, chunk.vertex));
    }
}
