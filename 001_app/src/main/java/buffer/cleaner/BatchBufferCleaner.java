/*
 * Collects released native buffers into a queue and hands their addresses to the release listener
 * only when flush() runs. The callback that attach() installs and track() both append an entry to
 * pending under its lock. flush() moves everything into ready under that lock, then calls the
 * listener outside it for each entry with a nonzero address and the releasable type.
 */
package buffer.cleaner;

import app.events.BufferEntry;
import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BatchBufferCleaner extends BufferCleaner {
	public final List<BufferEntry> pending = new ArrayList<>();
	public final List<BufferEntry> ready = new ArrayList<>();

	public BatchBufferCleaner(ReleaseListener listener) {
		super(listener);
	}

	@Override
	public BufferReference wrap(final NativeBuffer buffer) {
		throw new RuntimeException("Unsupported");
	}

	@Override
	public void attach(final BufferReference reference) {
		Objects.requireNonNull(reference);
		reference.get().setCallback(new BufferCallback() {
			@Override
			public void onBuffer(final long address, final int type, final boolean pinned) {
				synchronized (pending) {
					pending.add(new BufferEntry(address, type));
				}
			}
		});
	}

	@Override
	public void track(final NativeBuffer buffer) {
		Objects.requireNonNull(buffer);
		if (!buffer.isReleased() && buffer.isValid()) {
			final long address = buffer.getAddress();
			final int type = buffer.getType();
			// Marking before queuing makes a second track() of the same buffer fail the isReleased
			// check, so one buffer is queued once.
			buffer.markReleased();
			synchronized (pending) {
				pending.add(new BufferEntry(address, type));
			}
		}
	}

	@Override
	public int count() {
		throw new RuntimeException("Unsupported");
	}

	@Override
	public void flush() {
		synchronized (pending) {
			if (!pending.isEmpty()) {
				for (int i = 0; i < pending.size(); i++) {
					final BufferEntry entry = pending.get(i);
					ready.add(entry);
				}
				pending.clear();
			}
		}
		if (!ready.isEmpty()) {
			for (int i = 0; i < ready.size(); ++i) {
				final BufferEntry entry = ready.get(i);
				final var address = entry.getAddress();
				final var type = entry.getType();
				// Entries with a zero address or another type are skipped, but they are still
				// cleared with the rest.
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
				}
			}
			ready.clear();
		}
	}
}
