/*
 * Builds the mesh of a 2x2x2 chunk filled with solid blocks, with no outside source, and checks
 * that only outer faces are made. It also checks that every triangle winds so its face points
 * along the normal stored for its first vertex. Each triangle must lie on the cube plane its
 * normal names, and every UV must stay within 0..1. The triangle check takes the cross product of
 * two edges and dots it with that normal.
 */
package vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.voxel.VoxelChunkRegistry;
import app.voxel2.VoxelSources;
import app.voxeldata.BlockMap;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoxelMeshTest {
    @Test
    public void solidTwoCubeShowsOnlyItsOuterFacesWoundOutward() {
        // Edge neighbours are read from registered chunks; chunks left by other tests would hide faces.
        VoxelChunkRegistry.activeChunks.clear();
        VoxelChunk chunk = new VoxelChunk(0, 0, 2, 2);
        // Two blocks wide and two high, matching the chunk's own size.
        chunk.blocks = new BlockMap(2, 2);
        for (int x = 0; x < 2; x++)
            for (int z = 0; z < 2; z++)
                for (int y = 0; y < 2; y++) chunk.blocks.set(x, z, y, 1);

        Vertex mesh = chunk.buildMesh(VoxelSources.NULL_SOURCE);

        // 6 sides of 2x2 unit faces: 24 quads, 4 vertices and 2 triangles each; inner faces hidden.
        assertEquals(96, mesh.getVertexCount());
        assertEquals(48, mesh.getTriangleCount());

        NativeFloatBuffer normals = mesh.getNormals();
        NativeFloatBuffer uvs = mesh.getUVs();
        for (int t = 0; t < 48; t++) {
            // getTriangles holds three vertex indices per triangle, one after another.
            int a = mesh.getTriangles().get(t * 3), b = mesh.getTriangles().get(t * 3 + 1), c = mesh.getTriangles().get(t * 3 + 2);
            float[] pa = {mesh.getVertex(a).getX(), mesh.getVertex(a).getY(), mesh.getVertex(a).getZ()};
            float[] pb = {mesh.getVertex(b).getX(), mesh.getVertex(b).getY(), mesh.getVertex(b).getZ()};
            float[] pc = {mesh.getVertex(c).getX(), mesh.getVertex(c).getY(), mesh.getVertex(c).getZ()};
            float ex = pb[0] - pa[0], ey = pb[1] - pa[1], ez = pb[2] - pa[2];
            float fx = pc[0] - pa[0], fy = pc[1] - pa[1], fz = pc[2] - pa[2];
            // Edge cross product e x f. For a top face a=(0,2,0), b=(0,2,1), c=(1,2,0): e=(0,0,1),
            // f=(1,0,0), so cy = 1*1 - 0*0 = 1, which points up along +y.
            float cx = ey * fz - ez * fy, cy = ez * fx - ex * fz, cz = ex * fy - ey * fx;
            float dot = cx * normals.get(a * 3) + cy * normals.get(a * 3 + 1) + cz * normals.get(a * 3 + 2);
            assertTrue("triangle " + t + " faces against its normal", dot > 0);
            // Every face lies on the cube's surface, on the side its normal points to.
            for (int k = 0; k < 3; k++) {
                float n = normals.get(a * 3 + k);
                // The cube spans 0..2 on every axis, so a +1 normal puts the face at 2 and a -1
                // normal puts it at 0, exactly.
                if (n != 0) assertEquals(n > 0 ? 2f : 0f, pa[k], 0f);
            }
        }
        // 96 vertices with two UV floats each makes 192 values.
        for (int i = 0; i < 96 * 2; i++) {
            float uv = uvs.get(i);
            assertTrue("uv " + i + " = " + uv, uv >= 0f && uv <= 1f);
        }
    }
}
