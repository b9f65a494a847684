package JAVARuntime;

/**
 * File name extensions of the project's file kinds.
 */
public class FormatDictionaries {
    /**
     * Vertex shader files, the same extension VertexGLSLFile gives.
     */
    public static final String VERTEX_GLSL = ".vglsl";
}
