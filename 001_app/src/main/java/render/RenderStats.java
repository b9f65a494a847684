package render;

import app.scene2.EngineState;
import com.evnerio.granny7.Engines.Engine.World.World;
import frame.budget.Budget;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine thread's frame scheduler. AssetRoot.drawFrame calls runFrame at the start of every
 * frame: work posted or queued before it runs then, work queued while that runs waits for the
 * next frame, and each scheduled Budget is consumed once a frame until it returns false.
 */
public class RenderStats {
    public static final List<JAVARuntime.Runnable> queued = new ArrayList<>();
    public static final List<Budget> budgets = new ArrayList<>();

    public static void post(JAVARuntime.Runnable r) {
        queue(r);
    }

    public static void queue(JAVARuntime.Runnable r) {
        synchronized (queued) {
            queued.add(r);
        }
    }

    /**
     * Runs r on the engine thread at the start of the next frame; callable from any thread.
     */
    public static void runOnMainThread(JAVARuntime.Runnable r) {
        queue(r);
    }

    public static void queueNextFrame(JAVARuntime.Runnable r) {
        queue(r);
    }

    /**
     * Runs r on the engine thread once the given number of frames has started.
     */
    public static void postDelayed(final int frames, final JAVARuntime.Runnable r) {
        schedule(new Budget() {
            int left = frames;

            @Override
            public boolean consume() {
                if (--left > 0) return true;
                r.run();
                return false;
            }
        });
    }

    public static void schedule(Budget budget) {
        synchronized (budgets) {
            budgets.add(budget);
        }
    }

    public static void runFrame() {
        List<JAVARuntime.Runnable> now;
        synchronized (queued) {
            now = new ArrayList<>(queued);
            queued.clear();
        }
        for (JAVARuntime.Runnable r : now) {
            r.run();
        }
        List<Budget> running;
        synchronized (budgets) {
            running = new ArrayList<>(budgets);
        }
        for (Budget b : running) {
            if (!b.consume()) {
                synchronized (budgets) {
                    budgets.remove(b);
                }
            }
        }
    }

    public static void clear() {
        synchronized (queued) {
            queued.clear();
        }
        synchronized (budgets) {
            budgets.clear();
        }
    }

    /**
     * Type of the native buffers whose addresses the buffer cleaners hand to their listener.
     */
    public static final int RELEASABLE_TYPE = 1;

    /**
     * When set, SplitBufferCleaner releases unpinned buffers on track instead of on finish.
     */
    public static boolean immediateRelease;

    public static boolean isImmediateRelease() {
        return immediateRelease;
    }

    /**
     * The world the engine is running.
     */
    public static World getInstance() {
        return EngineState.currentWorld;
    }
}
