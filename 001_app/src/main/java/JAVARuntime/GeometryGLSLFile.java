package JAVARuntime;

import app.io.PathHolder;

/**
 * A script's reference to a geometry shader file of the project; the shader builder loads its code
 * from the file's path.
 */
public class GeometryGLSLFile extends PathHolder {
    public GeometryGLSLFile() {
    }

    public GeometryGLSLFile(String url) {
        super(url);
    }
}
