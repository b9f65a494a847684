package task;

import app.concurrent.WorkerPool;

import render.RenderStats;

/**
 * Runs work off the engine thread: onBackground runs on a worker thread as soon as the task is
 * made, and its result is then handed to onEngine on the engine thread at the start of a frame.
 */
public class BackgroundTask {

    public interface TaskCallbacks {
        /**
         * Runs on a worker thread; the returned value is passed to onEngine.
         */
        Object onBackground(Object data);

        /**
         * Runs on the engine thread with the value onBackground returned.
         */
        void onEngine(Object data);
    }

    public final TaskCallbacks callbacks;

    public BackgroundTask(final TaskCallbacks callbacks) {
        this.callbacks = callbacks;
        WorkerPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = callbacks.onBackground(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object value = result;
                RenderStats.runOnMainThread(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        callbacks.onEngine(value);
                    }
                });
            }
        });
    }
}
