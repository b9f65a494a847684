package JAVARuntime;

import app.io.PathHolder;

/**
 * A script's reference to a fragment shader file of the project; the shader builder loads its code
 * from the file's path.
 */
public class FragmentGLSLFile extends PathHolder {
    public FragmentGLSLFile() {
    }

    public FragmentGLSLFile(String url) {
        super(url);
    }
}
