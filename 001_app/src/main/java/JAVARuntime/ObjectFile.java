package JAVARuntime;

import app.io.PathHolder;

/**
 * Reference to an object file (a saved object with its children and components, as JSON) by its
 * asset path.
 */
public class ObjectFile extends PathHolder {
    public ObjectFile() {
    }

    public ObjectFile(String path) {
        super(path);
    }
}
