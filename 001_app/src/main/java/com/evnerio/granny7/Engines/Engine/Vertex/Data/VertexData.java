package com.evnerio.granny7.Engines.Engine.Vertex.Data;

/**
 * Mesh data as plain arrays: positions (3 floats per vertex), triangle indices (3 per triangle)
 * and normals (3 floats per vertex).
 */
public class VertexData {
    public float[] vertices;
    public int[] triangles;
    public float[] normals;

    public float[] getVertices() {
        return vertices;
    }

    public int[] getTriangles() {
        return triangles;
    }

    public void setNormals(float[] normals) {
        this.normals = normals;
    }
}
