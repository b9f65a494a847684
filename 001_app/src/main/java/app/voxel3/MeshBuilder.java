/*
 * Mutable state shared by the VoxelMesher face builders: the output buffers, a running vertex
 * count, the current cube position and the atlas tile selection.
 */
package app.voxel3;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;

public class MeshBuilder {
    public IndexTriangles indices;
    public Vector3Seq vertices;
    public Vector2Seq uvs;
    public Vector3Seq normals;

    public int vertexCount;

    public int x;
    public int y;
    public int z;

    public int tileIndex;
    public int tileCount;
}
