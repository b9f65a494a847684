/*
 * Presents a float buffer as a sequence of 2D vectors, with element i at floats 2i and 2i+1. It
 * keeps both a FloatSeq and that sequence's NativeFloatBuffer. Every resize goes through the
 * FloatSeq and then reads its buffer again, because resizing swaps in a new native buffer. Reads
 * and setXY use absolute float offsets, while add and addVector write at the cursor placed by
 * seek.
 */
package app.buffer;

import JAVARuntime.Vector2Buffer;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

public class Vector2Seq{
	public FloatSeq floatSeq;
	public NativeFloatBuffer buffer;
	public Vector2Buffer vector2Buffer;

	/**
	 * capacity counts vectors: 100 allocates 200 floats.
	 */
	public Vector2Seq(int capacity) {
		floatSeq = new FloatSeq(capacity*2);
		buffer = floatSeq.getBuffer();
	}

	public Vector2Seq(FloatSeq seq)
	{
		this.floatSeq = seq;
		// A null seq leaves buffer null as well.
		if(seq != null)
		{
			this.buffer = seq.getBuffer();
		}
	}

	public Vector2Seq(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		// The FloatSeq wraps the same buffer object rather than a copy, so resizing through it
		// destroys this buffer.
		this.floatSeq = new FloatSeq(buffer);
	}

	public Vector2[] toVectors()
	{
		Vector2[] vectors = new Vector2[count()];
		for (int i = 0; i < count(); i++) {
			vectors[i] = getVector(i);
		}
		return vectors;
	}

	public int count() {
		return buffer.size()/2;
	}

	public Vector2Seq copy(boolean cpy)
	{
		// With cpy false, the new sequence shares this buffer object, so release on either one
		// calls destroy on storage the other still reads; with cpy true it gets a clone.
		if(cpy)
		{
			return new Vector2Seq(getBuffer().clone());
		}

		return new Vector2Seq(getBuffer());
	}

	public Vector2Seq duplicate() { return copy(true); }

	public void release()
	{
		buffer.destroy();
	}

	public Vector2 getVector(int index)
	{
		Vector2 vec = new Vector2();
		readVector(index,vec);
		return vec;
	}

	public Vector2 readVector(int index, Vector2 vec)
	{
		vec.setX(buffer.get(index*2+0));
		vec.setY(buffer.get(index*2+1));
		return vec;
	}

	public NativeFloatBuffer getBuffer()
	{
		return buffer;
	}

	public float getX(int index)
	{
		return buffer.get(index*2+0);
	}

	public float getY(int index)
	{
		return buffer.get(index*2+1);
	}

	public void grow(int value)
	{
		// Counts in vectors: grow(3) on 4 vectors resizes the FloatSeq to 14 floats.
		setSize(count()+value);
	}

	public boolean isEmpty()
	{
		return buffer.isEmpty();
	}

	public void seek(int value)
	{
		buffer.position(value*2);
	}

	public void add(float x, float y)
	{
		buffer.put(x);
		buffer.put(y);
	}

	public void addVector(Vector2 vec)
	{
		buffer.put(vec.getX());
		buffer.put(vec.getY());
	}

	public void removeAt(int index)
	{
		// Shifts the elements after index down one slot, then drops the last two floats and reads
		// the buffer again, e.g. (a,b,c) with removeAt(0) becomes (b,c).
		for(int i = index; i < count()-1; i++)
		{
			setXY(i,getX(i+1),getY(i+1));
		}

		floatSeq.grow(-2);
		buffer = floatSeq.getBuffer();
	}

	public void setSize(int size)
	{
		floatSeq.resize(size*2, true);
		buffer = floatSeq.getBuffer();
	}

	public void setUniform(int index, float value)
	{
		setXY(index,value,value);
	}

	public void setXY(int index, float x, float y)
	{
		buffer.set(index*2+0, x);
		buffer.set(index*2+1, y);
	}

	public void setVector(int i, Vector2 vector)
	{
		setXY(i, vector.x, vector.y);
	}

	public void setFromVector3(int i, Vector3 vec)
	{
		setXY(i,vec.getX(),vec.getY());
	}

	public void setBuffer(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		this.floatSeq = new FloatSeq(buffer);
	}

	public void setLast(float x, float y)
	{
		setXY(count()-1,x,y);
	}

	public void setVectorBuffer(Vector2Buffer buffer)
	{
		this.vector2Buffer = buffer;
	}

	public void setFlag(boolean param)
	{
		buffer.setFlag(param);
	}

	public Vector2Buffer getVectorBuffer()
	{
		if(vector2Buffer == null)
		{
			vector2Buffer = new Vector2Buffer(this);
		}

		return vector2Buffer;
	}


}
