package scripting;

/**
 * A loaded Java script: its source, its short class name and the loaded class.
 */
public class PhysicsSync {
    public ScriptSource source;
    public String className;
    public Class scriptClass;

    public PhysicsSync(ScriptSource source, String className, Class scriptClass) {
        this.source = source;
        this.className = className;
        this.scriptClass = scriptClass;
    }
}
