package JAVARuntime;

import java.io.InputStream;

import app.io.PathHolder;
import assets.AssetLoader;

/**
 * A file of the game's project, by its asset path.
 */
public class ProjectFile extends PathHolder {
    public ProjectFile(String path) {
        super(path);
    }

    public InputStream getInputStream() {
        return AssetLoader.open(getFilePath());
    }
}
