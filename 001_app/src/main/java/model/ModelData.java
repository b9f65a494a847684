package model;

/**
 * A parsed model with one entry per distinct corner: positions (3 floats per vertex), texture
 * coordinates (3 per vertex: u, v, w), normals (3 per vertex) and triangle indices (3 per face).
 * A model without texture coordinates or normals holds zeros there.
 */
public class ModelData {
    public float[] positions = new float[0];
    public float[] texCoords = new float[0];
    public float[] normals = new float[0];
    public int[] indices = new int[0];
    /**
     * Whether the source gave texture coordinates and normals.
     */
    public boolean hasTexCoords, hasNormals;

    public ModelData() {
    }

    public int getNumVertices() {
        return positions.length / 3;
    }

    /**
     * Number of triangles.
     */
    public int getNumFaces() {
        return indices.length / 3;
    }
}
