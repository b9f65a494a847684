package scripting;

/**
 * Where a compiled Java script came from: its source file, its meta folder and its class name.
 */
public class ScriptSource {
    public String filePath;
    public String metaFolder;
    public String className;

    public ScriptSource(String filePath, String metaFolder, String className) {
        this.filePath = filePath;
        this.metaFolder = metaFolder;
        this.className = className;
    }
}
