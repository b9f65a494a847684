/*
 * Pairs a Timer with a name and a display label. restart moves the measured interval into the lap
 * slot and starts a new interval, and toString shows that lapped value.
 */
package app.profile;

import androidx.annotation.NonNull;

public class NamedTimer {
    public String name;
    public String label;
    public Timer timer;

    public NamedTimer(String name, String label) {
        this.name = name;
        this.label = label;
        this.timer = new Timer();
    }

    public void stop() {
        this.timer.stop();
    }

    /**
     * Call stop first: lap copies the current elapsedMs, which only stop fills.
     */
    public void restart() {
        this.timer.lap();
        this.timer.start();
    }

    @NonNull
    @Override
    public String toString() {
        return this.label + ": " + this.timer.toString();
    }
}
