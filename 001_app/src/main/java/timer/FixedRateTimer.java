package timer;

import frame.budget.Budget;

import render.RenderStats;

import timing2.FrameTimer;

/**
 * Fires its listener at a fixed rate, driven by the frame loop: once started it adds each frame's
 * delta and fires once per whole tick (1 / ticksPerSecond seconds) that has built up. Without
 * looping, at most one tick fires per frame and the backlog beyond it is dropped. Setting running
 * to false stops it at the next frame.
 */
public class FixedRateTimer {
    public final float tickLength;
    public final TickListener listener;
    public volatile boolean running;
    public boolean looping;
    public boolean scheduled;
    public float accumulated;

    public FixedRateTimer(int ticksPerSecond, TickListener listener) {
        this.tickLength = 1f / Math.max(1, ticksPerSecond);
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Hooks the timer into the frame loop; a timer already started is left as it is.
     */
    public synchronized void start() {
        if (scheduled) return;
        scheduled = true;
        accumulated = 0;
        RenderStats.schedule(new Budget() {
            @Override
            public boolean consume() {
                return advance();
            }
        });
    }

    /**
     * One frame: advances by the frame's delta and fires the ticks due. Returns false once the
     * timer has stopped.
     */
    public synchronized boolean advance() {
        if (!running) {
            scheduled = false;
            return false;
        }
        accumulated += FrameTimer.getDeltaTime();
        if (accumulated < tickLength) return true;

        if (looping) {
            while (accumulated >= tickLength) {
                accumulated -= tickLength;
                listener.repeat(tickLength);
            }
        } else {
            accumulated = (accumulated - tickLength) % tickLength;
            listener.repeat(tickLength);
        }
        return true;
    }
}
