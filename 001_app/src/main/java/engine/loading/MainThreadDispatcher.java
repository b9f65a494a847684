/*
 * Queues tasks in a shared static list and runs them one at a time, in posting order, on a
 * WorkerPool thread. dispatchScheduled is set by a compare-and-set, so a new run is submitted only
 * when none is scheduled. Each run drains the queue and then clears the flag.
 */
package engine.loading;

import app.concurrent.WorkerPool;
import tasks.BakeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainThreadDispatcher {
    public static final List<BakeTask> mainQueue = new ArrayList<>();
    public static final AtomicBoolean dispatchScheduled = new AtomicBoolean();

    public static void post(BakeTask task) {
        synchronized (mainQueue) {
            mainQueue.add(task);
        }
        scheduleDispatch();
    }

    public static void clearQueue() {
        synchronized (mainQueue) {
            mainQueue.clear();
        }
    }

    public static void scheduleDispatch() {
        boolean scheduled;
        synchronized (dispatchScheduled) {
            scheduled = dispatchScheduled.compareAndSet(false, true);
        }
        if (scheduled) {
            WorkerPool.execute(dispatchTask);
        }
    }

    public static final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            BakeTask task;
            boolean hasMore;
            do {
                synchronized (mainQueue) {
                    hasMore = !mainQueue.isEmpty();
                }
                if (!hasMore)break;
                synchronized (mainQueue) {
                    // The queue is checked again because clearQueue may have emptied it between
                    // the two locks.
                    task = mainQueue.isEmpty() ? null : mainQueue.remove(0);
                }
                // The task runs outside the lock, so it can post more tasks without blocking.
                if (task!=null)task.execute();
                synchronized (mainQueue) {
                    hasMore = !mainQueue.isEmpty();
                }
            } while (hasMore);
            synchronized (dispatchScheduled) {
                dispatchScheduled.set(false);
            }
            // A task posted after the last check but before the flag was cleared would find the
            // flag still set; this check schedules a new run for it.
            synchronized (mainQueue) {
                hasMore = !mainQueue.isEmpty();
            }
            if (hasMore) scheduleDispatch();
        }
    };
}
