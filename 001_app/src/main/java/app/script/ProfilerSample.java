package app.script;

/**
 * A profiler sample opened by ScriptBridge.find under a label and closed by ScriptBridge.apply.
 */
public class ProfilerSample {
}
