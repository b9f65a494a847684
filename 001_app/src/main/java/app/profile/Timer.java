/*
 * Measures intervals in milliseconds from System.nanoTime. stop writes the time since the last
 * start, or since construction. lap moves that value into lastElapsedMs for display and clears the
 * running total. accumulate and addFrom add to the running total by hand.
 */
package app.profile;

import math.MathUtil;

public class Timer {
    public long startNanos;
    public float elapsedMs;
    public float lastElapsedMs;

    public Timer() {
        this.startNanos = System.nanoTime();
        this.elapsedMs = 0f;
        this.lastElapsedMs = 0f;
    }

    public void accumulate(float dt) {
        this.elapsedMs += dt;
    }
    public void addFrom(Timer timer) {
        this.elapsedMs += timer.getElapsed();
    }
    public void printElapsed(String name) {
        System.out.println(name + ":" + MathUtil.roundTo(this.elapsedMs, 0) + " ms");
    }
    public void stop() {
        long now = System.nanoTime();
        // The nanosecond difference becomes milliseconds, so 2,500,000 ns gives 2.5 ms. This
        // overwrites anything that accumulate or addFrom added.
        this.elapsedMs = (now - this.startNanos);
        this.elapsedMs = this.elapsedMs / 1_000_000f;
    }

    public float getElapsed() {
        return this.elapsedMs;
    }

    public void lap() {
        this.lastElapsedMs = this.elapsedMs;
        this.elapsedMs = 0f;
    }

    public void setElapsed(float elapsedMs) {
        this.elapsedMs = elapsedMs;
    }

    public void start() {
        this.startNanos = System.nanoTime();
    }
    @Override
    public String toString() {
        // Prints the lapped value, not the running one, so it reads 0 ms until lap has run once.
        return MathUtil.roundTo(this.lastElapsedMs, 0) + " ms";
    }
}
