/*
 * Checks two BufferCleaner implementations using Handle, a minimal NativeBuffer that keeps its
 * address, pinned flag and callback in fields. EventRecorder hands the addresses of tracked
 * handles, and of attached handles whose callback fired, to its listener only on finish.
 * SplitBufferCleaner frees pinned handles when they are tracked and attached ones on flush, and it
 * holds unpinned ones until finish unless RenderStats.immediateRelease is set.
 */
package foundation;

import buffer.cleaner.BufferCleaner;
import buffer.cleaner.BufferReference;
import buffer.cleaner.SplitBufferCleaner;
import engine.loading.EventRecorder;
import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CleanerTest {
    /**
     * Implements just enough of NativeBuffer for the cleaners. The callback field captures what a
     * cleaner registers, so the test can fire it by hand.
     */
    static class Handle implements NativeBuffer {
        final long address;
        final boolean pinned;
        boolean released;
        BufferCallback callback;

        Handle(long address, boolean pinned) {
            this.address = address;
            this.pinned = pinned;
        }

        public boolean isReleased() { return released; }
        /**
         * A zero address counts as invalid.
         */
        public boolean isValid() { return address != 0; }
        public long getAddress() { return address; }
        /**
         * Every Handle reports the releasable type, which the callbacks below check against.
         */
        public int getType() { return RenderStats.RELEASABLE_TYPE; }
        public boolean isPinned() { return pinned; }
        public void markReleased() { released = true; }
        public void setCallback(BufferCallback callback) { this.callback = callback; }
    }

    @Test
    public void recorderHandsReleasedHandlesToItsListenerOnFinish() {
        List<Long> freed = new ArrayList<>();
        BufferCleaner recorder = new EventRecorder(freed::add);
        Handle tracked = new Handle(42, true), attached = new Handle(7, true);
        recorder.track(tracked);
        recorder.attach(new BufferReference(attached, attached.address, true));
        assertTrue(freed.isEmpty());
        attached.callback.onBuffer(7, RenderStats.RELEASABLE_TYPE, true);
        // This second call, with address 8 and a different type, adds nothing to the freed list.
        attached.callback.onBuffer(8, RenderStats.RELEASABLE_TYPE + 1, true);
        recorder.finish();
        assertEquals(List.of(42L, 7L), freed);
        recorder.track(tracked);
        recorder.finish();
        // Tracking the already-freed handle again and finishing again adds no address, so the
        // count stays at 2.
        assertEquals(2, freed.size());
    }

    @Test
    public void splitCleanerReleasesPinnedHandlesFirstAndDefersTheRest() {
        List<Long> freed = new ArrayList<>();
        BufferCleaner cleaner = new SplitBufferCleaner(freed::add);
        cleaner.track(new Handle(1, true));
        cleaner.track(new Handle(2, false));
        // The pinned handle is freed as soon as it is tracked, and the unpinned one waits.
        assertEquals(List.of(1L), freed);
        Handle attached = new Handle(3, true);
        cleaner.attach(new BufferReference(attached, 3, true));
        attached.callback.onBuffer(3, RenderStats.RELEASABLE_TYPE, true);
        cleaner.flush();
        assertEquals(List.of(1L, 3L), freed);
        cleaner.finish();
        // finish finally frees the unpinned handle 2, after the attached handle that flush
        // released.
        assertEquals(List.of(1L, 3L, 2L), freed);

        RenderStats.immediateRelease = true;
        try {
            cleaner.track(new Handle(4, false));
        } finally {
            // The static flag is restored in finally so that later tests see deferred release
            // again.
            RenderStats.immediateRelease = false;
        }
        assertEquals(4L, (long) freed.get(3));
    }
}
