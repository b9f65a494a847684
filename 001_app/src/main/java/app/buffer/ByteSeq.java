/*
 * Keeps bytes in one native buffer that is replaced, not enlarged, whenever the size changes.
 * grow, shrink and setSize all go through resize, and getByte reads by absolute index without
 * moving the cursor.
 */
package app.buffer;

import app.nio.BufferFactory;

import com.evnerio.granny7.Engines.Native.Base.NativeByteBuffer;

public class ByteSeq {
	public NativeByteBuffer buffer;
	
	public ByteSeq(int capacity) {
		buffer = BufferFactory.newNativeByteBuffer(capacity);
	}

	public int size() {
		return buffer.size();
	}

	public void shrink(int num) {
		resize(size()-num, true);
	}
	
	public void setByte(int position, byte value) {
		buffer.position(position);
		buffer.put(value);
	}

	public byte getByte(int position) {
		return buffer.get(position);
	}

	public byte[] toArray() {
		return buffer.toArray();
	}

	
	public void grow(int num) {
		resize(size()+num, true);
	}

	public void seek(int position)
	{
		buffer.position(position);
	}
	
	public void write(byte seq[])
	{
		buffer.putArray(seq);
	}
	
	public void setSize(int size) {
		resize(size, true);
	}

	/**
	 * A same-size call does nothing. Otherwise the first min(old, new) bytes are carried over by
	 * successive put calls when copy is set, e.g. 5 bytes resized to 3 keep bytes 0 to 2, and the
	 * old buffer is destroyed even when copy is false.
	 */
	public void resize(int size, boolean copy) {
		if(size != buffer.size()) {
			NativeByteBuffer newBuffer = BufferFactory.newNativeByteBuffer(size);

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

	public int length() { return buffer.size(); }

}
