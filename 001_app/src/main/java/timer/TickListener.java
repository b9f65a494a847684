package timer;

/**
 * Receives the ticks of a FixedRateTimer.
 */
public interface TickListener {
    /**
     * Called once per tick with the tick length in seconds.
     */
    void repeat(float dt);
}
