/*
 * Holds a timer's settings, either a float delay or an integer count plus a speed, and the Task to
 * run when it finishes; nothing here runs the timer.
 */
package engine.component;

import java.util.Objects;

public class Countdown {

    public float delay = 0F;
    public int count = 0;
    public float speed = 0F;

    /*the listener that should run when the timer finish*/
    public Task listener;

    /**
     * The overload is chosen by the literal type: new Countdown(3F, t) sets delay to 3.0, while
     * new Countdown(3, t) sets count to 3; the unset field and speed stay 0.
     */
    public Countdown(float delay, Task listener) {
        Objects.requireNonNull(listener, "listener can't be null");
        this.delay = delay;
        this.listener = listener;
    }

    public Countdown(int count, Task listener) {
        Objects.requireNonNull(listener, "listener can't be null");
        this.count = count;
        this.listener = listener;
    }

    public float getDelay() {
        return delay;
    }

    public int getCount() {
        return count;
    }

    public Task getListener() {
        return listener;
    }

    public float getSpeed() {
        return speed;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(Task listener) {
        this.listener = listener;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
