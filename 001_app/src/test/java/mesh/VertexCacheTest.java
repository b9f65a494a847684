package mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vertex.cache.VertexCache;

/**
 * The cache builds a lower-detail copy of a mesh once per setting: half the detail of a flat
 * 8x8 grid of unit squares has fewer triangles, and none of its collapses may make a triangle
 * larger than maxArea.
 */
@RunWith(RobolectricTestRunner.class)
public class VertexCacheTest {
    @Test
    public void lodHasFewerTrianglesAndIsCached() {
        Vertex grid = grid(8);
        Vertex lod = VertexCache.getLodVertex(grid, 0.5f, 100f);
        assertTrue(lod.getTriangleCount() < grid.getTriangleCount());
        assertEquals("grid lod:0.5/100.0", lod.name);
        assertSame(lod, VertexCache.getLodVertex(grid, 0.5f, 100f));
        // The grid's triangles have area 0.5: with maxArea 0.4 every collapse leaves one too large.
        assertEquals(grid.getTriangleCount(), VertexCache.getLodVertex(grid, 0.5f, 0.4f).getTriangleCount());
    }

    static Vertex grid(int n) {
        float[] positions = new float[(n + 1) * (n + 1) * 3];
        for (int i = 0; i < (n + 1) * (n + 1); i++) {
            positions[i * 3] = i % (n + 1);
            positions[i * 3 + 2] = i / (n + 1);
        }
        int[] triangles = new int[n * n * 6];
        for (int y = 0, t = 0; y < n; y++) {
            for (int x = 0; x < n; x++, t += 6) {
                int a = y * (n + 1) + x, b = a + 1, c = a + n + 1, d = c + 1;
                System.arraycopy(new int[]{a, c, b, b, c, d}, 0, triangles, t, 6);
            }
        }
        Vertex grid = new Vertex();
        grid.name = "grid";
        grid.setVertices(new NativeFloatBuffer(positions));
        grid.setTriangles(new NativeIntBuffer(triangles));
        return grid;
    }
}
