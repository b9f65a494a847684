/*
 * Caps the frame rate: tick measures the time since the previous tick and, when that is shorter
 * than interval, closes a gate and blocks. A single daemon scheduler thread runs run every 100
 * microseconds, counts remaining down by step and opens the gate once it reaches zero. running and
 * remaining are shared between the two threads.
 */
package app.timing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sync.ThrottleGate;

public class FrameLimiter implements Runnable {

    public static final float MAX_DELAY = 100;

    public final float step = 0.1f;

    public final ScheduledExecutorService scheduler;

    public final ThrottleGate worker;
    public final AtomicBoolean running;

    public float interval;

    public float elapsed , overrun, remaining;
    public long lastTime;

    public FrameLimiter(int rate) {
        scheduler = Executors.newScheduledThreadPool(1, r -> {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setDaemon(true);
            return t;
        });
        worker = new ThrottleGate(1);
        running = new AtomicBoolean();

        remaining = 0;
        interval = 1f / rate;
        lastTime = System.nanoTime();

        // A period of step * 1000 = 100 microseconds equals step milliseconds, so each decrement
        // in run matches real time.
        scheduler.scheduleAtFixedRate(this, 0, (long) (step * 1000), TimeUnit.MICROSECONDS);
    }

    public void tick() {
        long currenttime = System.nanoTime();
        elapsed = (currenttime - lastTime) / 1000000000.0f;
        lastTime = currenttime;

        /* Subtract the wait scheduled on an earlier tick from the measured time. */

        if (overrun > 0) {
            // This tick's measured time includes the previous tick's wait, so that wait is taken
            // out here.
            elapsed -= overrun;
            overrun = 0;
        }

        /* Ahead of the target interval: block until the remaining time has counted down. */

        if (elapsed < interval) {
            // Remaining time in milliseconds.
            float milliseconds = (interval - elapsed) * 1000;
            // e.g. at rate 60 with elapsed 0.010 s, interval is about 0.0167 s, giving about 6.7
            // ms, roughly 67 scheduler runs of waiting.
            overrun = interval - elapsed;

            // The gate is closed and remaining is set before running goes true, so run cannot open
            // the gate early or count down a stale value.
            worker.close();
            remaining = milliseconds;
            running.set(true);
            worker.await();
        }
    }

    public void setRate(int rate) {
        interval = 1f / rate;
    }

    @Override
    public void run() {

        if (running.get()) {

            remaining -= step;

            if (remaining <= 0) {
                running.set(false);
                worker.open();
            }
        }
    }
}
