package hpop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background worker for HPOPV2 chunk rebuilds. submit queues a task; tick, called once per frame,
 * hands the queued tasks to one worker thread, which runs them in order.
 */
public class Batcher {
    private final List<Runnable> pending = new ArrayList<>();
    private ExecutorService executor;

    public void submit(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    public void tick() {
        List<Runnable> tasks;
        synchronized (pending) {
            if (pending.isEmpty()) return;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "HPOPV2 worker");
                    t.setDaemon(true);
                    return t;
                });
            }
            for (int i = 0; i < tasks.size(); i++) executor.execute(tasks.get(i));
        }
    }
}
