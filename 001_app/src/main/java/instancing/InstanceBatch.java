/*
 * Collects copies of meshes in growable CPU arrays, each moved by its pose, and on upload writes
 * them into one shared Vertex. addInstance can be called any number of times before upload. Each
 * call appends its vertices and shifts its indices past the vertices already stored. Each
 * attribute keeps its own count, and upload sets an attribute only when that count covers every
 * vertex. The Vertex is created by the first mesh that has positions and is reused by later
 * uploads.
 */
package instancing;

import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import app.geometry.Matrix4;

/**
 * Copies of meshes, each placed by its own pose, merged on the CPU into one vertex. Positions
 * are transformed as points, normals and tangents as directions (then normalized); uvs and
 * colors are copied; indices are offset by the vertices already added.
 */
public class InstanceBatch {
    /**
     * Staging arrays grow by doubling; only the first entries, up to the matching count, hold
     * data.
     */
    private float[] positions = new float[0], normals = new float[0], uvs = new float[0],
            tangents = new float[0], colors = new float[0];
    private int[] indices = new int[0];
    /**
     * Counts are floats (or ints) written, not vertices.
     */
    private int positionCount, normalCount, uvCount, tangentCount, colorCount, indexCount;
    /**
     * Vertices added so far; the offset given to the next mesh's indices.
     */
    private int vertexCount;
    private Vertex buffer;
    private final InstanceRenderer renderer = new InstanceRenderer();
    /**
     * One scratch vector reused for every transform, so no vector is allocated per vertex.
     */
    private final Vector3 tmp = new Vector3();

    /**
     * Appends a copy of mesh placed by pose. Attributes the mesh lacks are left out.
     */
    public void addInstance(Vertex mesh, Matrix4 pose) {
        NativeFloatBuffer srcPos = mesh.getVertices();
        if (srcPos == null) return;
        int count = mesh.getVertexCount();
        // Taken before vertexCount grows: with 10 vertices already stored, this mesh's index 0 is
        // written as 10.
        int base = vertexCount;
        positions = grow(positions, positionCount + count * 3);
        for (int i = 0; i < count; i++) {
            tmp.set(srcPos.get(i * 3), srcPos.get(i * 3 + 1), srcPos.get(i * 3 + 2));
            pose.transformPoint(tmp, tmp);
            positions[positionCount++] = tmp.getX();
            positions[positionCount++] = tmp.getY();
            positions[positionCount++] = tmp.getZ();
        }
        NativeFloatBuffer srcNorm = mesh.getNormals();
        // A normal buffer shorter than three floats per vertex skips normals for this mesh only,
        // which then makes upload leave out normals for the whole batch.
        if (srcNorm != null && srcNorm.size() >= count * 3) {
            normals = grow(normals, normalCount + count * 3);
            for (int i = 0; i < count; i++) {
                tmp.set(srcNorm.get(i * 3), srcNorm.get(i * 3 + 1), srcNorm.get(i * 3 + 2));
                pose.transformDirection(tmp, tmp);
                // Renormalized because a scaled pose changes the length of directions.
                tmp.normalizeLocal();
                normals[normalCount++] = tmp.getX();
                normals[normalCount++] = tmp.getY();
                normals[normalCount++] = tmp.getZ();
            }
        }
        NativeFloatBuffer srcTan = mesh.getTangents();
        if (srcTan != null && srcTan.size() >= count * 3) {
            tangents = grow(tangents, tangentCount + count * 3);
            for (int i = 0; i < count; i++) {
                tmp.set(srcTan.get(i * 3), srcTan.get(i * 3 + 1), srcTan.get(i * 3 + 2));
                pose.transformDirection(tmp, tmp);
                tmp.normalizeLocal();
                tangents[tangentCount++] = tmp.getX();
                tangents[tangentCount++] = tmp.getY();
                tangents[tangentCount++] = tmp.getZ();
            }
        }
        // copy returns the old count when the mesh has too few uvs, so nothing is counted, though
        // the array is still grown.
        uvCount = copy(mesh.getUVs(), count * 2, uvs = grow(uvs, uvCount + count * 2), uvCount);
        colorCount = copy(mesh.getColors(), count * 4, colors = grow(colors, colorCount + count * 4), colorCount);
        NativeIntBuffer srcInd = mesh.getTriangles();
        if (srcInd != null) {
            int n = srcInd.size();
            indices = grow(indices, indexCount + n);
            // Example: a triangle 0,1,2 added at base 10 is stored as 10,11,12.
            for (int i = 0; i < n; i++) indices[indexCount++] = srcInd.get(i) + base;
        }
        vertexCount += count;
        if (buffer == null) buffer = new Vertex();
    }

    /**
     * The merged vertex, or null while no instance was added.
     */
    public Vertex getBuffer() {
        return buffer;
    }

    /**
     * Writes the merged data into the vertex and applies it. keepData keeps the staged arrays for
     * further adds; otherwise they are dropped. updateBounds recomputes the vertex bounds.
     */
    public void upload(boolean keepData, boolean updateBounds) {
        if (buffer == null) return;
        // trim gives exact-length copies, so the spare capacity from doubling never reaches the
        // vertex.
        buffer.setVertices(new NativeFloatBuffer(trim(positions, positionCount)));
        // An attribute is kept only when every instance had it.
        if (normalCount == vertexCount * 3) buffer.setNormals(new NativeFloatBuffer(trim(normals, normalCount)));
        if (uvCount == vertexCount * 2) buffer.setUVs(new NativeFloatBuffer(trim(uvs, uvCount)));
        if (tangentCount == vertexCount * 3) buffer.setTangents(new NativeFloatBuffer(trim(tangents, tangentCount)));
        if (colorCount == vertexCount * 4) buffer.setColors(new NativeFloatBuffer(trim(colors, colorCount)));
        NativeIntBuffer ind = new NativeIntBuffer(indexCount);
        for (int i = 0; i < indexCount; i++) ind.put(indices[i]);
        // Rewinds after the puts so the index buffer is read from its start.
        ind.position(0);
        buffer.setTriangles(ind);
        if (updateBounds) buffer.updateBounds();
        buffer.apply();
        // Once cleared, the next add starts again at vertex 0, and the next upload replaces the
        // old contents.
        if (!keepData) {
            positions = normals = uvs = tangents = colors = new float[0];
            indices = new int[0];
            positionCount = normalCount = uvCount = tangentCount = colorCount = indexCount = 0;
            vertexCount = 0;
        }
    }

    public InstanceRenderer getRenderer() {
        return renderer;
    }

    /**
     * Copies the first n floats to dst at 'at' and returns the new end; it writes nothing when src
     * is null or shorter than n.
     */
    private static int copy(NativeFloatBuffer src, int n, float[] dst, int at) {
        if (src == null || src.size() < n) return at;
        for (int i = 0; i < n; i++) dst[at++] = src.get(i);
        return at;
    }

    private static float[] grow(float[] a, int size) {
        if (a.length >= size) return a;
        // Grows to at least double: a 6-float array that must hold 9 becomes 12 long, so repeated
        // adds copy rarely.
        float[] b = new float[java.lang.Math.max(size, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private static int[] grow(int[] a, int size) {
        if (a.length >= size) return a;
        int[] b = new int[java.lang.Math.max(size, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private static float[] trim(float[] a, int n) {
        // A new array is returned even when n equals the length, so each upload gets its own copy.
        float[] b = new float[n];
        System.arraycopy(a, 0, b, 0, n);
        return b;
    }
}
