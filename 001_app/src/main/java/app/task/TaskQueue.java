/*
 * Runs queued tasks on a worker pool, one runNext call at a time. enqueue adds a task unless an
 * equal one is already pending. runNext takes the oldest task only if no other runNext is in
 * progress, submits it, and blocks the caller until the task finishes or ten seconds pass.
 */
package app.task;

import app.concurrent.WorkerPool;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskQueue {
   public static final LinkedList<Task> pending = new LinkedList<>();
   public static final AtomicBoolean running = new AtomicBoolean();

   public static void enqueue(Task task) {
      synchronized(pending) {
         // Duplicates are judged by equals, so the same task object queued twice is held once
         // until it is removed.
         if (!pending.contains(task)) {
            pending.add(task);
         }
      }
   }

   public static void runNext() {
      // A call that loses this compareAndSet returns at once without taking a task, rather than
      // waiting.
      if (running.compareAndSet(false, true)) {
         Task task;
         synchronized(pending) {
            if (pending.isEmpty()) {
               // The flag has to be cleared on the empty path too, or every later runNext would
               // return at once.
               running.set(false);
               return;
            }
            task = pending.removeFirst();
         }

         Future<?> future = WorkerPool.submit(new TaskQueue.TaskCallable(task));

         // wait at most ten seconds, cancelling the task on timeout or failure
         try {
            future.get(10L, TimeUnit.SECONDS);
         } catch (TimeoutException | ExecutionException | InterruptedException e) {
            if (e instanceof InterruptedException) {
               Thread.currentThread().interrupt();
            } else if (e instanceof ExecutionException) {
               e.printStackTrace();
            }
            // cancel(true) requests an interrupt of the worker thread, which only stops the task
            // if it responds to interruption.
            future.cancel(true);
         }

         running.set(false);
      }
   }

   /**
    * Adapts a Task to Callable so it can be submitted to the pool; the returned 0 carries no
    * meaning.
    */
   public static class TaskCallable implements Callable<Integer> {
      public final Task task;

      public TaskCallable(Task task) {
         this.task = task;
      }

      @Override
      public Integer call() throws Exception {
         this.task.run();
         return 0;
      }
   }
}
