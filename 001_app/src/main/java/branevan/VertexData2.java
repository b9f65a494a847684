/*
 * Wraps a vertex float array; the constructor keeps the given array without copying it.
 */
package branevan;

public class VertexData2 {
	public float[] vertices;

	public VertexData2(float[] vertices) {
		this.vertices = vertices;
	}
};
