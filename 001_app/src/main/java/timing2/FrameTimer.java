package timing2;

import android.content.Context;

import math.MathUtil;
import app.profile.Refreshable;
import core.Time;

public class FrameTimer {
    public static float deltaTime;
    public static long lastFpsTime = System.nanoTime();
    public static int fps = 60;

    public static void updateFps() {
        long now = System.nanoTime();
        // Runs at most once per 1_000_000_000 ns. It stores the delta in milliseconds rounded to 2
        // places, e.g. 0.016667 s becomes 16.67.
        if (now - lastFpsTime >= 1_000_000_000L) {
            lastFpsTime = System.nanoTime();
            deltaTime = MathUtil.roundTo(Time.getDeltaTime() * 1000f, 2);
        }
    }

    public static final Refreshable counter = new Refreshable();
    public static void stop(Context context) {counter.update();}
    public static void update(Context context) {
        updateFps();
        // A delta of 0.02 s gives 50. A zero delta gives float infinity, which the cast turns into
        // Integer.MAX_VALUE.
        fps = (int) (1f / Time.getDeltaTime());
    }

    /**
     * Back from a pause: the time away is not counted as a frame delta.
     */
    public static void resume() {
        Time.lastFrameNanos = 0;
    }

    /**
     * The frame's time in seconds, as the frame clock measured it.
     */
    public static float getDeltaTime() {
        return Time.getDeltaTime();
    }

    /**
     * The time the physics simulation steps this frame: the frame's time.
     */
    public static float getPhysicsDelta() {
        return Time.getDeltaTime();
    }
}
