package JAVARuntime;

/**
 * The frame's time for scripts: the engine clock's delta times the time scale.
 */
public final class Time {
    public static float timeScale = 1;

    public static float deltaTime() {
        return core.Time.deltaTime() * timeScale;
    }

    public static void setTimeScale(float scale) {
        timeScale = scale;
    }
}
