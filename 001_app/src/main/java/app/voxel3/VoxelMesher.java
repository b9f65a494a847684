/*
 * Builds cube-face geometry into the buffers of a MeshBuilder. Each face method reads the cube
 * position and tile from the builder, then appends four corner vertices through addVertex, two
 * indexed triangles, four copies of the face normal and four atlas UVs. These are appended in the
 * same per-vertex order, so the nth normal and UV belong to the nth vertex. Callers set x, y, z,
 * tileIndex and tileCount before each call, and vertexCount must start equal to the number of
 * vertices already stored.
 */
package app.voxel3;

import app.teltarex.VoxelCursor;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

public class VoxelMesher {
    // Appends a vertex and returns its index.
    public static int addVertex(int cubeX, int cubeY, int cubeZ, MeshBuilder builder) {
        builder.vertices.append(cubeX, cubeY, cubeZ);
        // The index is the count before the increment: with vertexCount 7 the new vertex gets
        // index 7 and the count becomes 8.
        return (++builder.vertexCount) - 1;
    }
    /**
     * Maps a tile index to a cell of a tileAmount-wide atlas, with rows counted from the far edge.
     * Example: index 5 of 4 gives normalized 1.25 and whole 1, so x = 1 and y = 4 - 1 - 1 = 2.
     */
    public static Vector2 computeTileUv(float tileIndex, float tileAmount) {
        float normalized = tileIndex / tileAmount;
        float whole = (int) normalized;
        return new Vector2(
            (int) ((normalized - whole) * tileAmount),
            (int) (tileAmount - whole) - 1
        );
    }
    /**
     * Face on the plane z = builder.z with normal -Z. Indices are listed in reverse corner order
     * so that the edge cross product (i2-i3)×(i1-i3) points to -Z, matching the appended normal.
     * Listing them forward would flip the facing of both triangles.
     */
    public static void buildBackFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 0, builder.y + 0, builder.z + 0, builder);
        int i2 = addVertex(builder.x + 1, builder.y + 0, builder.z + 0, builder);
        int i3 = addVertex(builder.x + 1, builder.y + 1, builder.z + 0, builder);
        int i4 = addVertex(builder.x + 0, builder.y + 1, builder.z + 0, builder);

        builder.indices.addTriangle(i3, i2, i1);
        builder.indices.addTriangle(i1, i4, i3);

        builder.normals.append(0.0f, 0.0f, -1.0f);
        builder.normals.append(0.0f, 0.0f, -1.0f);
        builder.normals.append(0.0f, 0.0f, -1.0f);
        builder.normals.append(0.0f, 0.0f, -1.0f);

        // With tileCount 4 and tile 5, computeTileUv gives cell (1, 2), so the four UVs are (0.25,
        // 0.75), (0.5, 0.75), (0.5, 0.5) and (0.25, 0.5). Each face covers one atlas cell of size
        // 1/t. tileCount must be non-zero, since it is the divisor here.
        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }
    /**
     * Face on the plane y = builder.y. Its corners already run so that (i2-i1)×(i3-i1) = (0, -1,
     * 0), so the triangles use forward order.
     */
    public static void buildBottomFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 0, builder.y + 0, builder.z + 0, builder);
        int i2 = addVertex(builder.x + 1, builder.y + 0, builder.z + 0, builder);
        int i3 = addVertex(builder.x + 1, builder.y + 0, builder.z + 1, builder);
        int i4 = addVertex(builder.x + 0, builder.y + 0, builder.z + 1, builder);

        builder.indices.addTriangle(i1, i2, i3);
        builder.indices.addTriangle(i3, i4, i1);

        builder.normals.append(0.0f, -1.0f, 0.0f);
        builder.normals.append(0.0f, -1.0f, 0.0f);
        builder.normals.append(0.0f, -1.0f, 0.0f);
        builder.normals.append(0.0f, -1.0f, 0.0f);

        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }

    /**
     * Face on the plane z = builder.z + 1. Forward winding gives the +Z normal appended below.
     */
    public static void buildFrontFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 0, builder.y + 0, builder.z + 1, builder);
        int i2 = addVertex(builder.x + 1, builder.y + 0, builder.z + 1, builder);
        int i3 = addVertex(builder.x + 1, builder.y + 1, builder.z + 1, builder);
        int i4 = addVertex(builder.x + 0, builder.y + 1, builder.z + 1, builder);

        builder.indices.addTriangle(i1, i2, i3);
        builder.indices.addTriangle(i3, i4, i1);

        builder.normals.append(0.0f, 0.0f, 1.0f);
        builder.normals.append(0.0f, 0.0f, 1.0f);
        builder.normals.append(0.0f, 0.0f, 1.0f);
        builder.normals.append(0.0f, 0.0f, 1.0f);

        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }
    /**
     * Face on x = builder.x + 1. As on the back face, reversed order turns the corner sequence's
     * -X cross product into +X.
     */
    public static void buildRightFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 1, builder.y + 0, builder.z + 0, builder);
        int i2 = addVertex(builder.x + 1, builder.y + 0, builder.z + 1, builder);
        int i3 = addVertex(builder.x + 1, builder.y + 1, builder.z + 1, builder);
        int i4 = addVertex(builder.x + 1, builder.y + 1, builder.z + 0, builder);

        builder.indices.addTriangle(i3, i2, i1);
        builder.indices.addTriangle(i1, i4, i3);

        builder.normals.append(1.0f, 0.0f, 0.0f);
        builder.normals.append(1.0f, 0.0f, 0.0f);
        builder.normals.append(1.0f, 0.0f, 0.0f);
        builder.normals.append(1.0f, 0.0f, 0.0f);

        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }
    /**
     * Face on x = builder.x. Forward winding already gives -X.
     */
    public static void buildLeftFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 0, builder.y + 0, builder.z + 0, builder);
        int i2 = addVertex(builder.x + 0, builder.y + 0, builder.z + 1, builder);
        int i3 = addVertex(builder.x + 0, builder.y + 1, builder.z + 1, builder);
        int i4 = addVertex(builder.x + 0, builder.y + 1, builder.z + 0, builder);

        builder.indices.addTriangle(i1, i2, i3);
        builder.indices.addTriangle(i3, i4, i1);

        builder.normals.append(-1.0f, 0.0f, 0.0f);
        builder.normals.append(-1.0f, 0.0f, 0.0f);
        builder.normals.append(-1.0f, 0.0f, 0.0f);
        builder.normals.append(-1.0f, 0.0f, 0.0f);

        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }
    /**
     * Face on y = builder.y + 1. Reversed order gives +Y, mirroring the corner layout of the
     * bottom face.
     */
    public static void buildTopFace(MeshBuilder builder) {
        int i1 = addVertex(builder.x + 0, builder.y + 1, builder.z + 0, builder);
        int i2 = addVertex(builder.x + 1, builder.y + 1, builder.z + 0, builder);
        int i3 = addVertex(builder.x + 1, builder.y + 1, builder.z + 1, builder);
        int i4 = addVertex(builder.x + 0, builder.y + 1, builder.z + 1, builder);

        builder.indices.addTriangle(i3, i2, i1);
        builder.indices.addTriangle(i1, i4, i3);

        builder.normals.append(0.0f, 1.0f, 0.0f);
        builder.normals.append(0.0f, 1.0f, 0.0f);
        builder.normals.append(0.0f, 1.0f, 0.0f);
        builder.normals.append(0.0f, 1.0f, 0.0f);

        Vector2 tileIndex = computeTileUv(builder.tileIndex, builder.tileCount);
        float x = tileIndex.getX();
        float y = tileIndex.getY();
        float t = builder.tileCount;
        builder.uvs.add(x/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t + 1.0f/t);
        builder.uvs.add(x/t + 1.0f/t, y/t);
        builder.uvs.add(x/t, y/t);
    }
    /**
     * Moves the cursor by fixed steps whatever was built: x, y and block by 4, and z by 2.
     */
    public static void advanceCursor(VoxelCursor cursor) {
        cursor.x += 4;
        cursor.y += 4;
        cursor.z += 2;
        cursor.block += 4;
    }
}
