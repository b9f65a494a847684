package tasks;

/**
 * A piece of background work (a bake) that a queue runs in its turn.
 */
public interface BakeTask {
    void execute();
}
