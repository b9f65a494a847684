/*
 * Collects BakeTask objects in a shared list and runs them in order, oldest first, on WorkerPool
 * through the one shared drainTask. enqueue adds under the list's lock and then calls
 * scheduleDrain. The scheduled flag lets only one drain be submitted until that drain finishes and
 * clears it. After clearing the flag, the drain checks the list again and reschedules itself if
 * tasks are waiting.
 */
package app.bake;

import app.concurrent.WorkerPool;
import tasks.BakeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class BakeQueue {
    public static List getBakeQueue() {
        return bakeQueue;
    }

    public static AtomicBoolean getScheduled() {
		return scheduled;
	}

	public static void enqueue(BakeTask task) {
        Objects.requireNonNull(task, "bakeQueue can't be null");
        synchronized (bakeQueue) {
			bakeQueue.add(task);
		}
        scheduleDrain();
    }

    public static void clearQueue() {
        synchronized (getBakeQueue()) {
			getBakeQueue().clear();
		}
	}

    public static void scheduleDrain() {
        boolean shouldSchedule;
        synchronized (getScheduled()) {
			// compareAndSet succeeds only for the caller that flips false to true, so several
			// concurrent enqueue calls submit a single drain.
			shouldSchedule = getScheduled().compareAndSet(false, true);
		}
        if (shouldSchedule) {
			WorkerPool.execute(drainTask);
		}
	}

    public static final List<BakeTask> bakeQueue = new ArrayList<>();
    public static final AtomicBoolean scheduled = new AtomicBoolean();
    // Runs queued tasks until the queue is empty, then allows a new drain to be scheduled
    public static final Runnable drainTask = new Runnable() {
		@Override
		public void run() {
			try {
			while (true) {
				boolean hasWork;
				synchronized (getBakeQueue()) {
					hasWork = !getBakeQueue().isEmpty();
				}
				if (!hasWork) {
					break;
				}
				BakeTask task;
				synchronized (getBakeQueue()) {
					// Removing index 0 gives first-in, first-out order.
					task = (BakeTask) getBakeQueue().remove(0);
				}
				if (task != null) {
					task.execute();
				}
			}
			} finally {
			synchronized (getScheduled()) {
				getScheduled().set(false);
			}
			boolean pending;
			// The recheck catches a task enqueued while the flag was still true, whose own
			// scheduleDrain call was refused.
			synchronized (getBakeQueue()) {
				pending = !getBakeQueue().isEmpty();
			}
			if (pending) {
				scheduleDrain();
			}
			}
		}
	};
}
