package app.script;

/**
 * A named timing sample of the engine's profiler (ScriptBridge.find); the player runs with the
 * profiler off.
 */
public class ProfilerSample {
}
