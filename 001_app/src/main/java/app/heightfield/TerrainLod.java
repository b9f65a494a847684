package app.heightfield;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

/**
 * One level of detail of a terrain chunk: a flat grid of resolution by resolution vertices over
 * the unit square (X and Z in 0..1, Y 0), shared by every chunk, which places it with its own
 * matrix and lifts it with its height map. A skirt of extra vertices hangs from the four edges so
 * chunks drawn at different levels leave no cracks between them.
 * <p>
 * Each vertex carries a factor: 1 for the surface, which takes the full sampled height, and 0
 * for the skirt, which stays at the terrain base. Triangles face +Y (counter-clockwise seen from
 * above); skirt triangles face outward.
 */
public class TerrainLod {
    public final int resolution;
    public final int vertexCount;
    public final int triangleCount;
    public NativeFloatBuffer vertices;
    public NativeFloatBuffer factors;
    public NativeIntBuffer indices;

    /**
     * Resolutions below 2 are raised to 2, the smallest grid with a quad.
     */
    public TerrainLod(int resolution) {
        if (resolution < 2) resolution = 2;
        this.resolution = resolution;
        int r = resolution;
        int quads = r - 1;
        vertexCount = r * r + 4 * r;
        triangleCount = quads * quads * 2 + 4 * quads * 2;

        vertices = new NativeFloatBuffer(vertexCount * 3);
        factors = new NativeFloatBuffer(vertexCount);
        float step = 1f / quads;
        // surface, row by row along X
        for (int z = 0; z < r; z++) {
            for (int x = 0; x < r; x++) {
                vertices.putXYZ(x * step, 0f, z * step);
                factors.put(1f);
            }
        }
        // skirts: the z = 0 edge, the z = 1 edge, the x = 0 edge, the x = 1 edge
        for (int edge = 0; edge < 4; edge++) {
            for (int i = 0; i < r; i++) {
                int surface = edgeVertex(edge, i);
                vertices.putXYZ(vertices.get(surface * 3), 0f, vertices.get(surface * 3 + 2));
                factors.put(0f);
            }
        }
        vertices.position(0);
        factors.position(0);

        indices = new NativeIntBuffer(triangleCount * 3);
        for (int z = 0; z < quads; z++) {
            for (int x = 0; x < quads; x++) {
                int a = z * r + x;
                int b = a + 1;
                int c = a + r;
                int d = c + 1;
                putTriangle(a, c, b);
                putTriangle(b, c, d);
            }
        }
        for (int edge = 0; edge < 4; edge++) {
            int skirtBase = r * r + edge * r;
            // the z = 0 and x = 1 edges keep this winding; the other two are mirrored
            boolean forward = edge == 0 || edge == 3;
            for (int i = 0; i < quads; i++) {
                int e0 = edgeVertex(edge, i);
                int e1 = edgeVertex(edge, i + 1);
                int s0 = skirtBase + i;
                int s1 = s0 + 1;
                if (forward) {
                    putTriangle(e0, e1, s0);
                    putTriangle(e1, s1, s0);
                } else {
                    putTriangle(e0, s0, e1);
                    putTriangle(e1, s0, s1);
                }
            }
        }
        indices.position(0);
    }

    /**
     * Index of the i-th surface vertex along an edge: 0 is z = 0, 1 is z = 1, 2 is x = 0 and 3 is
     * x = 1.
     */
    private int edgeVertex(int edge, int i) {
        int r = resolution;
        switch (edge) {
            case 0:
                return i;
            case 1:
                return (r - 1) * r + i;
            case 2:
                return i * r;
            default:
                return i * r + (r - 1);
        }
    }

    private void putTriangle(int a, int b, int c) {
        indices.put(a);
        indices.put(b);
        indices.put(c);
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public int getPrimitiveCount() {
        return triangleCount;
    }

    /**
     * Spacing of neighbouring vertices in the unit square: 1/63 at resolution 64.
     */
    public float getVerticeOffset() {
        return 1f / (resolution - 1);
    }

    /**
     * Writes the local position of a vertex into out and returns it.
     */
    public Vector3 getVertex(int index, Vector3 out) {
        int i = index * 3;
        out.set(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        return out;
    }

    /**
     * XYZ positions, three floats per vertex.
     */
    public NativeFloatBuffer getVertexData() {
        return vertices;
    }

    public NativeFloatBuffer getVertexBuffer() {
        return vertices;
    }

    /**
     * One height factor per vertex: 1 on the surface, 0 on the skirt.
     */
    public NativeFloatBuffer getMask() {
        return factors;
    }

    public NativeFloatBuffer getVertexFactorBuffer() {
        return factors;
    }

    /**
     * Three indices per triangle.
     */
    public NativeIntBuffer getIndices() {
        return indices;
    }

    public NativeIntBuffer getIndexBuffer() {
        return indices;
    }

    /**
     * Drops the level's buffers; the level must not be drawn afterwards. Collision meshes built
     * from them keep their own references, so their memory goes only when those are gone too.
     */
    public void release() {
        vertices = null;
        factors = null;
        indices = null;
    }
}
