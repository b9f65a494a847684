/*
 * Holds floats in one native buffer, which other sequences can wrap directly through the
 * buffer-taking constructor. Resizing swaps in a newly allocated buffer, so anyone holding the old
 * reference must read getBuffer again afterwards.
 */
package app.buffer;

import app.nio.BufferFactory;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

public class FloatSeq {
	public NativeFloatBuffer buffer;
	
	public FloatSeq(NativeFloatBuffer buffer) {
		this.buffer = buffer;
	}

	public FloatSeq(int capacity) {
		buffer = BufferFactory.newNativeFloatBuffer(capacity);
	}

	public int size() {
		return buffer.size();
	}
	
	@Override
	public FloatSeq clone()
	{
		// The copy gets a buffer of the same size filled by putBuffer from position 0, and its
		// cursor is then reset to 0.
		FloatSeq seq = new FloatSeq(buffer.size());
		seq.buffer.position(0);
		seq.buffer.putBuffer(buffer);
		seq.buffer.position(0);
		return seq;
	}

	public void shrink(int num) {
		resize(size()-num, true);
	}

	/**
	 * The null check makes repeated calls do nothing; after release, any method that reads buffer
	 * throws on the null reference.
	 */
	public void release() {
		if( buffer != null) {
			buffer.destroy();
			buffer = null;
		}
	}
	
	public void set(int position, float value) {
		buffer.position(position);
		buffer.put(value);
	}

	public float getFloat(int position) {
		return buffer.get(position);
	}
	
	public NativeFloatBuffer getBuffer() {
		return buffer;
	}

	public float[] toArray() {
		return buffer.toArray();
	}

	public void grow(int num) {
		resize(size()+num, true);
	}

	public void seek(int position)
	{
		buffer.position(position);
	}

	public void append(float x)
	{
		buffer.put(x);
	}

	public void setSize(int size) {
		resize(size, true);
	}

	/**
	 * Only a size change reallocates. With copy set, the first min(old, new) floats carry over,
	 * e.g. 6 floats set to 9 keep all 6, and the old buffer is always destroyed.
	 */
	public void resize(int size, boolean copy) {
		if(size != buffer.size()) {
			NativeFloatBuffer newBuffer = BufferFactory.newNativeFloatBuffer(size);

			// Copy as many existing values as fit into the new buffer
			if(copy) {
				if(size > buffer.size()) {
					for(int i = 0; i < buffer.size(); i++) {
						newBuffer.put(buffer.get(i));
					}
				} else if(size < buffer.size()) {
					for(int i = 0; i < size; i++) {
						newBuffer.put(buffer.get(i));
					}
				}
			}

			buffer.destroy();
			buffer = newBuffer;
		}
	}
	
	/**
	 * Needs at least one element, since it seeks to size()-1.
	 */
	public void setLast(float value) {
		buffer.position(buffer.size()-1);
		buffer.put(value);
	}
	
	public void writeAll(float array[])
	{
		buffer.putArray(array);
	}

	public int length() { return buffer.size(); }

}
