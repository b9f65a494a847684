/*
 * Pairs a weakly held NativeBuffer with its address and two flags, so the buffer can be
 * garbage-collected while this record stays.
 */
package buffer.cleaner;

import memory.NativeBuffer;

import java.lang.ref.WeakReference;

public class BufferReference {
	public WeakReference<NativeBuffer> ref = null;
	public long address;
	public boolean marked;
	public boolean direct;

	public BufferReference(final NativeBuffer buffer, final long address, final boolean direct) {
		this.ref = new WeakReference<>(buffer);
		this.address = address;
		this.direct = direct;
	}

	/**
	 * Unchecked cast; yields null once the buffer has been collected.
	 */
	public <T extends NativeBuffer> T get() {
		return (T) this.ref.get();
	}

	public boolean isAlive() {
		return this.ref.get() != null;
	}
}
