/*
 * Scans ScriptRuntime's shared script registry by index and returns the source of the first entry
 * whose loaded class or class name matches, or null when none does.
 */
package scripting;

public class ScriptLookup {
    public static ScriptSource findByClass(Class cls) {
        for (int iterloop = 0; iterloop < ScriptRuntime.getScriptCount(); iterloop++) {
            PhysicsSync script = ScriptRuntime.getScript(iterloop);
            if (script != null && script.scriptClass == cls) {
                return script.source;
            }
        }
        return null;
    }

    public static ScriptSource findByName(String name) {
        for (int iterloop = 0; iterloop < ScriptRuntime.getScriptCount(); iterloop++) {
            PhysicsSync script = ScriptRuntime.getScript(iterloop);
            // Matching is exact and case-sensitive; a null name never matches because equals(null)
            // is false.
            if (script != null && script.className.equals(name)) {
                return script.source;
            }
        }
        return null;
    }
}
