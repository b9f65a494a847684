/*
 * Runs background tasks on one shared fixed-size thread pool, sized to the reported core count.
 * The pool never has fewer than one thread. Threads are named Core-0, Core-1 and so on, and run at
 * maximum priority. Tasks submitted while every thread is busy wait in an unbounded queue.
 */
package app.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.Browser;

import math.MathUtil;

public class WorkerPool {
    /**
     * Clamped so a reported core count of zero or less still yields one thread.
     */
    public static final int POOL_SIZE = MathUtil.max(1, Browser.getCoreCount());
    /**
     * Core and maximum sizes are equal, and the queue has no bound, so the pool never grows past
     * POOL_SIZE and does not reject work for lack of space.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                public int count = 0;

                public Thread newThread(Runnable r) {
                    Thread x = new Thread(r);
                    x.setName("Core-" + count);
                    x.setPriority(Thread.MAX_PRIORITY);
                    count++;
                    return x;
                }
            });

    public static int getPoolSize(){
        return POOL_SIZE;
    }

    public static Future submit(Callable callable){
        // Locking the executor makes concurrent submissions enter it one at a time.
        synchronized (executor){
            return executor.submit(callable);
        }
    }

    public static void execute(Runnable runnable){
        synchronized (executor) {
            executor.execute(runnable);
        }
    }
}
