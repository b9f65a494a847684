package core;

/**
 * The engine's frame clock. AssetRoot.drawFrame ticks it once a frame; the delta is the time in
 * seconds since the frame before. The first frame after a start or a resume has a delta of 0.
 */
public class Time {
    public static float delta;
    public static long lastFrameNanos;

    public static void tick() {
        long now = System.nanoTime();
        delta = lastFrameNanos == 0 ? 0 : (now - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = now;
    }

    public static float deltaTime() {
        return delta;
    }

    public static float getDeltaTime() {
        return delta;
    }
}
