/*
 * Releases buffers on the calling thread with no queue. The callback set by attach() and track()
 * both call the listener at once for a nonzero address of the releasable type, so flush and finish
 * keep the base no-ops.
 */
package buffer.cleaner;

import memory.BufferCallback;
import memory.NativeBuffer;
import render.RenderStats;

import java.util.Objects;

public class ImmediateBufferCleaner extends BufferCleaner {

	public ImmediateBufferCleaner(ReleaseListener listener) {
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
				if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
					listener.onRelease(address);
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
			// Marked before the listener call, so tracking the same buffer again does nothing.
			buffer.markReleased();
			if (address != 0L && type == RenderStats.RELEASABLE_TYPE) {
				listener.onRelease(address);
			}
		}
	}

	@Override
	public int count() {
		throw new RuntimeException("Unsupported");
	}
}
