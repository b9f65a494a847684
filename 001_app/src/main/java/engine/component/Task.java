package engine.component;

/**
 * Single-method callback, usable as a lambda, for example as a Countdown listener.
 */
public interface Task {

    /**
     The action to be performed by this timer task.
    */
    public abstract void run();
}
