package sync;

/**
 * A gate threads wait at: after close(), await() blocks until open() has been called count
 * times; while the gate is open, await() returns at once.
 */
public class ThrottleGate {
    public final int count;
    public int pending;

    public ThrottleGate(int count) {
        this.count = count;
    }

    public synchronized void close() {
        pending = count;
    }

    public synchronized void open() {
        if (pending > 0 && --pending == 0) notifyAll();
    }

    /**
     * An interrupt ends the wait early and keeps the thread's interrupt flag set.
     */
    public synchronized void await() {
        while (pending > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
