package app.mesh;

/**
 * A vertex attribute a shader program declares, by its GLSL name. Each is bound to a fixed
 * location (its position in this list) when a program is linked, so vertex buffers can set it up
 * without asking the program.
 */
public enum VertexAttribute {
    A_Position("a_Position"),
    A_TexCoordinate("a_TexCoordinate"),
    A_MVPMatrixIndex("a_MVPMatrixIndex");

    public final String glslName;

    VertexAttribute(String glslName) {
        this.glslName = glslName;
    }

    public int getLocation() {
        return ordinal();
    }
}
