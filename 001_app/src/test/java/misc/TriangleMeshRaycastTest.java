/*
 * Builds a one-triangle Vertex mesh and wraps it with TriangleMesh.fromVertex. It casts RayQuery
 * rays along RayLines with RayMode.ClosestPoint and checks either the VoxelHit's point, distance
 * and uv, or a null result for a miss. A second, smaller triangle checks a long slanted ray.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import JAVARuntime.Vertex.RayMode;

import app.mesh2.TriangleMesh;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import org.junit.Test;

import raycast.RayLine;
import raycast.RayQuery;
import raycast.VoxelHit;

/**
 * A ray cast at a mesh hits its triangle at the right point, distance and uv; a ray that passes
 * beside the triangle misses.
 */
public class TriangleMeshRaycastTest {

    @Test
    public void rayHitsTriangleAndMissesBesideIt() {
        Vertex vertex = new Vertex();
        vertex.setVertices(new NativeFloatBuffer(new float[]{0, 0, 0, 4, 0, 0, 0, 4, 0}));
        vertex.setUVs(new NativeFloatBuffer(new float[]{0, 0, 1, 0, 0, 1}));
        vertex.setTriangles(new NativeIntBuffer(new int[]{0, 1, 2}));
        TriangleMesh mesh = TriangleMesh.fromVertex(vertex);

        // Straight down from (1, 1, 5), the ray meets the plane z = 0 at (1, 1, 0) after 5 units.
        // That point is a quarter of the way along each 4-unit edge, so the uvs (1, 0) and (0, 1)
        // blend to (0.25, 0.25).
        RayQuery hitRay = new RayQuery(new RayLine(new Vector3(1, 1, 5), new Vector3(0, 0, -1)), 10f);
        VoxelHit hit = mesh.raycast(hitRay, RayMode.ClosestPoint);
        assertNotNull(hit);
        assertEquals(1f, hit.point.getX(), 1e-4f);
        assertEquals(1f, hit.point.getY(), 1e-4f);
        assertEquals(0f, hit.point.getZ(), 1e-4f);
        assertEquals(5f, hit.distance, 1e-4f);
        assertEquals(0.25f, hit.uv.x, 1e-4f);
        assertEquals(0.25f, hit.uv.y, 1e-4f);

        // At (3, 3) the sum x + y = 6 exceeds 4, so the ray passes outside the triangle's slanted
        // edge and the result is null.
        RayQuery missRay = new RayQuery(new RayLine(new Vector3(3, 3, 5), new Vector3(0, 0, -1)), 10f);
        assertNull(mesh.raycast(missRay, RayMode.ClosestPoint));

        // A slanted ray that starts beyond the triangle's size from its centre still reaches it.
        Vertex small = new Vertex();
        small.setVertices(new NativeFloatBuffer(new float[]{0, 0, 0, 2, 0, 0, 0, 2, 0}));
        small.setUVs(new NativeFloatBuffer(new float[]{0, 0, 1, 0, 0, 1}));
        small.setTriangles(new NativeIntBuffer(new int[]{0, 1, 2}));
        Vector3 slant = new Vector3(-3.6f, 0, -1);
        slant.normalize();
        // Dropping 1 unit in z while moving 3.6 in x, the ray reaches z = 0 at x = 5.5 - 3.6 =
        // 1.9, y = 0.05, which is inside the triangle since 1.95 < 2. Its length there is
        // sqrt(13.96), about 3.74, just under the 3.8 passed.
        RayQuery slantRay = new RayQuery(new RayLine(new Vector3(5.5f, 0.05f, 1), slant), 3.8f);
        VoxelHit far = TriangleMesh.fromVertex(small).raycast(slantRay, RayMode.ClosestPoint);
        assertNotNull(far);
        assertEquals(1.9f, far.point.getX(), 1e-3f);
    }
}
