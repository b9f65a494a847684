/*
 * Holds ints in a native buffer that is reallocated on every size change. append, putInt and
 * putAll write at the cursor that seek and set move. removeAt shifts later values down and then
 * shrinks by one, and getDatabase lazily attaches a single OHIntDataBase built around this
 * sequence.
 */
package app.buffer;

import JAVARuntime.OHIntDataBase;

import app.nio.BufferFactory;

import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

public class IntSeq {
	public NativeIntBuffer buffer;
	public OHIntDataBase database;

	public IntSeq(NativeIntBuffer buffer) {
		this.buffer = buffer;
	}

	public IntSeq(int capacity) {
		buffer = BufferFactory.newNativeIntBuffer(capacity);
	}

	public int size() {
		return buffer.size();
	}
	
	@Override
	public IntSeq clone()
	{
		// The clone gets only the values; its database field starts out null.
		IntSeq seq = new IntSeq(buffer.size());
		seq.buffer.position(0);
		seq.buffer.putBuffer(buffer);
		return seq;
	}

	public void shrink(int num) {
		resize(size()-num, true);
	}
	
	public void append(int value) {
		buffer.put(value);
	}
	
	public void setLast(int value) {
		buffer.position(buffer.size()-1);
		buffer.put(value);
	}
	
	public void set(int position, int value) {
		buffer.position(position);
		buffer.put(value);
	}

	public int getInt(int position) {
		return buffer.get(position);
	}
	
	public NativeIntBuffer getBuffer() {
		return buffer;
	}

	public int[] toArray() {
		return buffer.toArray();
	}

	public void grow(int num) {
		resize(size()+num, true);
	}

	public void seek(int position)
	{
		buffer.position(position);
	}

	public void putInt(int value)
	{
		buffer.put(value);
	}

	public void putAll(int value[])
	{
		buffer.putArray(value);
	}
	
	public void setSize(int size) {
		resize(size, true);
	}

	/**
	 * A same-size call does nothing. Otherwise the first min(old, new) ints survive when copy is
	 * set, and the old buffer is destroyed.
	 */
	public void resize(int size, boolean copy) {
		if(size != buffer.size()) {
			NativeIntBuffer newBuffer = BufferFactory.newNativeIntBuffer(size);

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

	public void removeAt(int index) {
		// Example: [5,6,7,8] with removeAt(1) shifts to [5,7,8,8], then grow(-1) resizes to
		// [5,7,8].
		for(int i = index; i < size()-1; i++) {
			set(i, getInt(i+1));
		}

		grow(-1);
	}
	
	public void setDatabase(OHIntDataBase database)
	{
		this.database = database;
	}
	
	public int length()
	{
		return buffer.size();
	}
	
	public OHIntDataBase getDatabase()
	{
		// Built on the first request and reused afterwards unless setDatabase replaces it.
		if(database == null)
		{
			database = new OHIntDataBase(this);
		}
		
		return database;
	}


}
