package collision;

import app.concurrent.WorkerPool;

import tasks.BakeTask;

/**
 * Runs collider bakes off the calling thread, on the engine's worker pool. A bake that throws is
 * logged; it does not stop the pool.
 */
public class AsyncExecutor {

    public static void execute(final BakeTask task) {
        WorkerPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
