/*
 * Routes buffer releases by whether the buffer is pinned. In track(), pinned buffers are released
 * at once, and unpinned ones are queued in deferred unless RenderStats reports immediate release.
 * The attach() callback instead queues pinned entries in pinned and unpinned ones in deferred.
 * flush() drains pinned and finish() drains deferred, each copying its locked list into an
 * unlocked staging list, clearing it, then calling the listener outside the lock.
 */
package buffer.cleaner;

import app.events.BufferEntry;
import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SplitBufferCleaner extends BufferCleaner {
	/**
	 * Unpinned entries awaiting finish(); ready is its staging list.
	 */
	public final List<BufferEntry> deferred = new ArrayList<>();
	public final List<BufferEntry> ready = new ArrayList<>();
	/**
	 * Pinned entries from the attach() callback awaiting flush(); drained is its staging list.
	 */
	public final List<BufferEntry> pinned = new ArrayList<>();
	public final List<BufferEntry> drained = new ArrayList<>();

	public SplitBufferCleaner(ReleaseListener listener) {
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
				if (pinned) {
					// The callback parameter named pinned shadows this field, hence the qualified
					// name for both the lock and the list.
					synchronized (SplitBufferCleaner.this.pinned) {
						SplitBufferCleaner.this.pinned.add(new BufferEntry(address, type));
					}
				} else {
					synchronized (deferred) {
						deferred.add(new BufferEntry(address, type));
					}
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
			buffer.markReleased();
			if (buffer.isPinned()) {
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
				}
			} else {
				// Unpinned buffers wait for finish() unless immediate release is on
				exit: {
					if (RenderStats.isImmediateRelease()) {
						break exit;
					}
					synchronized (deferred) {
						deferred.add(new BufferEntry(address, type));
					}
					// Queued entries are released later by finish(); the break above skips the
					// queue and falls through to the immediate release below.
					return;
				}
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
				}
			}
		}
	}

	@Override
	public int count() {
		throw new RuntimeException("Unsupported");
	}

	@Override
	public void flush() {
		synchronized (pinned) {
			if (!pinned.isEmpty()) {
				for (int i = 0; i < pinned.size(); i++) {
					final BufferEntry entry = pinned.get(i);
					drained.add(entry);
				}
				pinned.clear();
			}
		}
		if (!drained.isEmpty()) {
			for (int i = 0; i < drained.size(); ++i) {
				final BufferEntry entry = drained.get(i);
				final var address = entry.getAddress();
				final var type = entry.getType();
				// As in finish(), entries with a zero address or another type are dropped when the
				// staging list is cleared.
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
				}
			}
			drained.clear();
		}
	}

	@Override
	public void finish() {
		synchronized (deferred) {
			if (!deferred.isEmpty()) {
				for (int i = 0; i < deferred.size(); i++) {
					final BufferEntry entry = deferred.get(i);
					ready.add(entry);
				}
				deferred.clear();
			}
		}
		if (!ready.isEmpty()) {
			for (int i = 0; i < ready.size(); ++i) {
				final BufferEntry entry = ready.get(i);
				final var address = entry.getAddress();
				final var type = entry.getType();
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
				}
			}
			ready.clear();
		}
	}
}
