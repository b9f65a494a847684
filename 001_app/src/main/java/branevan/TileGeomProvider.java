/*
 * Reads each usable collider tile once, in the constructor, into a recast triangle mesh while
 * growing the shared bounds. Each vertex is copied and optionally transformed, and the index list
 * is cut to whole triangles. Tiles with no geometry set the bounds to a zero box. The getters then
 * hand out these same fields, not copies.
 */
package branevan;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import org.recast4j.recast.ConvexVolume;
import org.recast4j.recast.geom.InputGeomProvider;
import org.recast4j.recast.geom.TriMesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Navigation input built from collider tiles: one triangle mesh per tile. Each tile's positions
 * are moved by its VertexData2 array, a column-major 4x4 matrix, and the bounds cover every moved
 * vertex. Tiles without positions or indices are skipped. The tiles are read once, here.
 */
public class TileGeomProvider implements InputGeomProvider {
    /**
     * Filled only by the constructor; meshes() returns this list itself.
     */
    public final List<TriMesh> meshes = new ArrayList<>();
    /**
     * Starts at +infinity so the first vertex written sets each axis; bmax mirrors it from
     * -infinity.
     */
    public final float[] bmin = new float[]{Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
    public final float[] bmax = new float[]{Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};

    public TileGeomProvider(List<TileInput> tiles) {
        for (int i = 0; i < tiles.size(); i++) {
            TileInput tile = tiles.get(i);
            if (tile == null) continue;
            NativeFloatBuffer positions = tile.getVertexBuffer();
            NativeIntBuffer indices = tile.getIndexBuffer();
            // A tile needs at least one vertex (3 floats) and one triangle (3 indices) to be kept.
            if (positions == null || indices == null || positions.size() < 3 || indices.size() < 3) continue;

            // Only the affine part is applied: rows 0 to 2 with the translation in m[12..14]. For
            // example, identity with m[12] = 5 shifts every x by 5.
            float[] m = tile.getVertexData() != null ? tile.getVertexData().vertices : null;
            // Leftover floats that do not make a whole vertex are dropped: 10 floats give 3
            // vertices.
            int count = positions.size() / 3;
            float[] verts = new float[count * 3];
            for (int v = 0; v < count; v++) {
                float x = positions.get(v * 3);
                float y = positions.get(v * 3 + 1);
                float z = positions.get(v * 3 + 2);
                if (m != null) {
                    float tx = m[0] * x + m[4] * y + m[8] * z + m[12];
                    float ty = m[1] * x + m[5] * y + m[9] * z + m[13];
                    float tz = m[2] * x + m[6] * y + m[10] * z + m[14];
                    x = tx;
                    y = ty;
                    z = tz;
                }
                verts[v * 3] = x;
                verts[v * 3 + 1] = y;
                verts[v * 3 + 2] = z;
                bmin[0] = Math.min(bmin[0], x);
                bmin[1] = Math.min(bmin[1], y);
                bmin[2] = Math.min(bmin[2], z);
                bmax[0] = Math.max(bmax[0], x);
                bmax[1] = Math.max(bmax[1], y);
                bmax[2] = Math.max(bmax[2], z);
            }
            // whole triangles only
            int[] tris = new int[indices.size() / 3 * 3];
            // Length is rounded down to a multiple of 3, so 7 indices give 6. Indices are copied
            // unchecked against the vertex count.
            for (int t = 0; t < tris.length; t++) {
                tris[t] = indices.get(t);
            }
            meshes.add(new TriMesh(verts, tris));
        }
        // With no mesh the bounds would still be infinite, so they are reset to a zero box at the
        // origin.
        if (meshes.isEmpty()) {
            for (int a = 0; a < 3; a++) {
                bmin[a] = 0;
                bmax[a] = 0;
            }
        }
    }

    @Override
    public float[] getMeshBoundsMin() {
        // The live array; a caller writing into it changes the bounds.
        return bmin;
    }

    @Override
    public float[] getMeshBoundsMax() {
        return bmax;
    }

    @Override
    public Iterable<TriMesh> meshes() {
        return meshes;
    }

    @Override
    public Iterable<ConvexVolume> convexVolumes() {
        // No convex volumes, so no area marks come from this input.
        return Collections.emptyList();
    }
}
