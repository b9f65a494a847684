/*
 * Checks the shared worker pool, the task queue, main-thread dispatch order and frame budgets
 * scheduled on RenderStats.
 */
package foundation;

import app.concurrent.WorkerPool;
import app.task.TaskQueue;
import frame.budget.Budget;
import render.RenderStats;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import static org.junit.Assert.*;

public class WorkTest {
    @Test
    public void workerPoolAndTaskQueueRunWhatTheyAreGiven() throws Exception {
        Future<?> answer = WorkerPool.submit(() -> Thread.currentThread().getName());
        // Pool threads are named with the "Core-" prefix.
        assertTrue(((String) answer.get()).startsWith("Core-"));

        List<String> ran = new ArrayList<>();
        app.task.Task first = () -> ran.add("first");
        TaskQueue.enqueue(first);
        TaskQueue.enqueue(first);
        TaskQueue.enqueue(() -> ran.add("second"));
        TaskQueue.runNext();
        TaskQueue.runNext();
        TaskQueue.runNext();
        // Enqueuing the same task instance twice gives only one run, so the three runNext calls
        // produce just two entries.
        assertEquals(List.of("first", "second"), ran);

        // A synchronised list, because the posted actions add to it from the dispatcher's thread.
        List<String> baked = java.util.Collections.synchronizedList(new ArrayList<>());
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        engine.loading.MainThreadDispatcher.post(() -> baked.add("a"));
        engine.loading.MainThreadDispatcher.post(() -> baked.add("b"));
        engine.loading.MainThreadDispatcher.post(done::countDown);
        // The latch action is posted last, so once it fires the two earlier posts have run in
        // order; the wait gives up after 5 seconds.
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(List.of("a", "b"), baked);
    }

    @Test
    public void scheduledBudgetSpendsItsCountThenRunsItsStepUntilItStops() {
        int[] steps = new int[1];
        RenderStats.schedule(new Budget(() -> ++steps[0] < 3, 2));
        RenderStats.runFrame();
        RenderStats.runFrame();
        // The first two frames use up the budget's count of 2 without stepping.
        assertEquals(0, steps[0]);
        for (int i = 0; i < 5; i++) RenderStats.runFrame();
        assertEquals(3, steps[0]);
        // The step then returns true at 1 and 2 and false at 3, so it runs three times and the
        // budget is removed; the remaining frames do nothing.
        assertTrue(RenderStats.budgets.isEmpty());
    }
}
