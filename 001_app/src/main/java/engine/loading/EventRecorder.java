/*
 * Collects buffer release events from any thread and passes them to the listener in one batch when
 * finish runs. track marks a live, valid buffer as released and records its address and type.
 * attach installs a callback on the referenced buffer that records whatever the callback reports.
 * Entries build up in the events list, which is guarded by its own lock, until finish delivers the
 * ones that qualify and clears the list. wrap and count throw, and reset does nothing.
 */
package engine.loading;

import app.events.BufferEntry;
import buffer.cleaner.BufferCleaner;
import buffer.cleaner.BufferReference;
import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventRecorder extends BufferCleaner {
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final List<BufferEntry> events = new ArrayList<>();

    public EventRecorder(ReleaseListener listener) {
        super(listener);
    }

    @Override
    public BufferReference wrap(NativeBuffer buffer) {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public void track(NativeBuffer object) {
        Objects.requireNonNull(object);
        // Buffers that are already released or invalid add nothing. markReleased runs before the
        // entry is added, so a second track call on the same buffer records nothing.
        if (!object.isReleased()) {
            if (object.isValid()) {
                long trackId = object.getAddress();
                int trackType = object.getType();
                object.markReleased();
                synchronized (events) {
                    events.add(new BufferEntry(trackId,trackType));
                }
            }
        }
    }

    @Override
    public void attach(BufferReference ref) {
        Objects.requireNonNull(ref);
        ref.get().setCallback(new BufferCallback() {
            @Override
            public void onBuffer(long trackId, int trackType, boolean released) {
                synchronized (events) {
                    events.add(new BufferEntry(trackId,trackType));
                }
            }
        });
    }

    @Override
    public void reset() {

    }

    @Override
    public int count() {
        throw new RuntimeException("Unsupported");
    }

    @Override
    public void finish() {
        // Entries that other threads add during delivery wait for this lock and land after the
        // clear, so they go out on the next finish.
        synchronized (events) {
            if (!events.isEmpty()) {
                for (int i = 0; i < events.size(); i++) {
                    BufferEntry entry = events.get(i);
                    long trackId = entry.getAddress();
                    int trackType = entry.getType();
                    // Only non-zero ids of RELEASABLE_TYPE reach the listener. Other entries are
                    // discarded by the clear below.
                    if (trackId != 0 && trackType == RenderStats.RELEASABLE_TYPE) listener.onRelease(trackId);
                }
                events.clear();
            }
        }
    }

}
