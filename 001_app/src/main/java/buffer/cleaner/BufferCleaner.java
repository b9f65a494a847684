/*
 * Base for strategies that turn released native buffers into onRelease(address) calls on one
 * listener. The hooks release, reset, finish, flush and close do nothing here, while count, wrap,
 * attach and track throw until a subclass overrides them.
 */
package buffer.cleaner;

import android.util.Log;

import memory.NativeBuffer;

public class BufferCleaner {
	public static final String TAG = "BufferCleaner";

	public final ReleaseListener listener;

	/**
	 * Static, so one switch turns debug logging on or off for every cleaner.
	 */
	public static boolean enabled = false;

	public BufferCleaner(final ReleaseListener listener) {
		this.listener = listener;
	}

	public void log(final String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}

	public void release() {

	}

	public void reset() {

	}

	public void finish() {

	}

	public int count() {
		throw new RuntimeException("Override this method!");
	}

	public BufferReference wrap(final NativeBuffer buffer) {
		throw new RuntimeException("Override this method!");
	}

	public void attach(final BufferReference reference) {
		throw new RuntimeException("Override this method!");
	}

	public void track(final NativeBuffer buffer) {
		throw new RuntimeException("Override this method!");
	}

	public void flush() {

	}

	public void close() {

	}

	public interface ReleaseListener {
    
		void onRelease(long address);

	}

}
