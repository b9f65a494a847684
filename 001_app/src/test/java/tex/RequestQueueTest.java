/*
 * Checks that a queued request for an unloaded texture is held through a processing pass. Only
 * after the queue is told the texture has loaded is the request handed, with its id 7, to the
 * queue's callback.
 */
package tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.loading.RequestQueue;
import engine.loading.WeakRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import texture.GlTextureSurface;

/**
 * A request waits while its texture loads; the texture's load completing marks it loaded and
 * reports the request once.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    @Test
    public void requestIsReportedOnceItsTextureLoads() {
        List<Integer> ready = new ArrayList<>();
        RequestQueue queue = new RequestQueue(ready::add);
        GlTextureSurface texture = new GlTextureSurface(2, 2);
        queue.enqueue(new WeakRequest(texture, 7));
        // processPending then dispatchBatch make one pass; this first pass reports nothing because
        // the texture is not loaded yet.
        queue.processPending();
        queue.dispatchBatch();
        assertTrue(ready.isEmpty());

        queue.onObjectLoaded(texture);
        assertTrue(texture.isLoaded());
        queue.processPending();
        queue.dispatchBatch();
        assertEquals(List.of(7), ready);
    }
}
