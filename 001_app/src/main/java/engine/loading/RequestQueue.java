/*
 * Tracks texture requests through weak references and tells a listener each request's id once its
 * texture is loaded or has been garbage-collected. Requests enter pending through enqueue.
 * processPending moves finished ones to ready, and dispatchBatch later reports a slice of ready.
 * onObjectLoaded reports a matching pending request at once. The notified flag on each
 * WeakRequest, set under that request's own lock, ensures an id is reported at most once,
 * whichever path reaches it first.
 */
package engine.loading;

import math.MathUtil;
import texture.Texture2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestQueue {

    public interface RequestListener {
        void onRequestReady(int id);
    }

    public final RequestListener listener;
    public final List<WeakRequest> pending = new ArrayList<>();
    public final List<WeakRequest> ready = new ArrayList<>();
    public final List<WeakRequest> completed = new ArrayList<>();
    /**
     * Set by dispatchBatch and cleared by processPending, so at most one batch is dispatched
     * between two processPending calls.
     */
    public final AtomicBoolean draining = new AtomicBoolean(false);

    public RequestQueue(RequestListener listener) {
        this.listener = listener;
    }

    public void enqueue(WeakRequest req) {
        synchronized (pending) {
            pending.add(req);
        }
    }

    public void processPending() {
        // The three list locks are nested in the order pending, completed, ready; dispatchBatch
        // takes draining and then ready.
        synchronized (pending) {
            synchronized (completed) {
                synchronized (ready) {
                    // Iterate through the pending requests
                    for (int i = 0; i < pending.size(); i++) {
                        WeakRequest req = pending.get(i);
                        if (req != null) {
                            // A request whose texture is alive but not loaded stays pending. A
                            // request whose texture was collected, or turns null between the two
                            // checks, counts as done.
                            if (req.isObjectAlive()) {
                                Texture2 obj = req.getObject();
                                if (obj != null && !obj.isLoaded()) {
                                    continue;
                                }
                            }
                            // Object is either complete or garbage-collected, mark as ready
                            ready.add(req);
                            // completed collects the finished requests so they can be removed
                            // after the loop; removing them inside the loop would shift the
                            // indices being walked.
                            completed.add(req);
                        }
                    }
                }
                // Remove completed requests in bulk
                if (!completed.isEmpty()) {
                    pending.removeAll(completed);
                    completed.clear();
                }
            }
        }
        synchronized (draining) {
            draining.set(false);
        }
    }

    public void onObjectLoaded(Texture2 obj) {
        // The texture is marked loaded first, so the next processPending also moves this request
        // to ready; markNotified then keeps it from being reported a second time.
        obj.markLoaded();
        WeakRequest req = findRequest(obj);
        // we found a matching request for the object, and it has not been notified before
        if (req != null && markNotified(req)) {
            listener.onRequestReady(req.requestId);
        }
    }

    private static boolean markNotified(WeakRequest req) {
        synchronized (req) {
            if (req.notified) {
                return false;
            }
            req.notified = true;
            return true;
        }
    }

    public WeakRequest findRequest(Texture2 obj) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                WeakRequest req = pending.get(i);
                // Matches on the same texture instance, and only for requests that have not yet
                // been notified.
                if (req!=null&&req.isObjectAlive() && req.getObject() == obj && !req.notified) {
                    return req;
                }
            }
        }
        return null;
    }

    public void clearAll() {
        pending.clear();
        ready.clear();
        completed.clear();
        draining.set(false);
    }

    /**
     * Takes each lock separately and in turn rather than nested, so the lists are emptied one
     * after another.
     */
    public void clearSafely() {
        synchronized (pending) {
            pending.clear();
        }
        synchronized (ready) {
            ready.clear();
        }
        synchronized (completed) {
            completed.clear();
        }
        synchronized (draining) {
            draining.set(false);
        }
    }

    public void dispatchBatch() {
        synchronized (draining) {
            if (draining.compareAndSet(false, true)) {
                synchronized (ready) {
                    if (!ready.isEmpty()) {
                        // About one percent of the ready list per call, with at least one: 250
                        // ready gives 2, 50 gives 1, 1000 gives 10.
                        int limit = MathUtil.max(1, ready.size() / 100);
                        while (!ready.isEmpty() && limit > 0) {
                            limit--;
                            // Oldest first; requests already reported through onObjectLoaded are
                            // dropped here without a second notice.
                            WeakRequest req = ready.remove(0);
                            if (req != null && markNotified(req)) {
                                listener.onRequestReady(req.requestId);
                            }
                        }
                    }
                }
            }
        }
    }
}
