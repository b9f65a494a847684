package core;

import app.io.PathHolder;

/**
 * Reference to a script resource file by its path in the project.
 */
public class ScriptFile extends PathHolder {
    public ScriptFile() {
    }

    public ScriptFile(String path) {
        super(path);
    }
}
