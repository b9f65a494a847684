/*
 * Keeps one shared, static first-in-first-out list of bake tasks and runs them one at a time on
 * the worker pool. enqueue appends under the list's lock and then calls scheduleDrain, whose
 * draining flag lets only one drainer be submitted while the flag is set. The drainer takes tasks
 * from the head until the list is empty, clears the flag, and checks the list once more so a task
 * added in between still gets run.
 */
package terrain.collision;

import app.concurrent.WorkerPool;
import tasks.BakeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderTaskQueue {
    public static final List<BakeTask> tasks = new ArrayList<>();
    public static final AtomicBoolean draining = new AtomicBoolean();

    public static List getTasks() {
        return tasks;
    }

    public static AtomicBoolean getDraining() {
        return draining;
    }

    public static void enqueue(BakeTask task) {
        synchronized (getTasks()) {
            getTasks().add(task);
        }
        scheduleDrain();
    }

    public static void clear() {
        synchronized (getTasks()) {
            getTasks().clear();
        }
    }

    /**
     * compareAndSet lets exactly one caller flip the flag from false to true; later callers see
     * true and return without submitting, so no second drainer is queued while one is pending or
     * running.
     */
    public static void scheduleDrain() {
        boolean shouldEnqueue;
        synchronized (getDraining()) {
            shouldEnqueue = getDraining().compareAndSet(false, true);
        }
        if (shouldEnqueue) WorkerPool.execute(drainer);
    }

    /**
     * Runs the queued tasks one after another until the queue is empty.
     */
    public static final Runnable drainer = new Runnable() {
        @Override
        public void run() {
            boolean hadWork;
            synchronized (getTasks()) {
                hadWork = !getTasks().isEmpty();
            }
            while (hadWork) {
                BakeTask task;
                synchronized (getTasks()) {
                    // The emptiness check is repeated under the lock because cancel or clear on
                    // another thread may have emptied the list since hadWork was read; then task
                    // is null and nothing runs.
                    task = getTasks().isEmpty() ? null : (BakeTask) getTasks().remove(0);
                }
                if (task != null) {
                    // The task runs outside the lock, so enqueue, cancel and clear are not blocked
                    // while it executes.
                    task.execute();
                }
                synchronized (getTasks()) {
                    hadWork = !getTasks().isEmpty();
                }
            }
            synchronized (getDraining()) {
                getDraining().set(false);
            }
            // A task enqueued after the last check saw the flag still set; start a drainer for it.
            synchronized (getTasks()) {
                hadWork = !getTasks().isEmpty();
            }
            if (hadWork) scheduleDrain();
        }
    };

    /**
     * Has an effect only if the drainer has not already taken the task; a task already removed for
     * execution keeps running.
     */
    public static void cancel(BakeTask task) {
        synchronized (getTasks()) {
            getTasks().remove(task);
        }
    }
}
