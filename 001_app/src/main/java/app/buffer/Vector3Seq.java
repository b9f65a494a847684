/*
 * Views a float buffer as 3D vectors, with element i at floats 3i to 3i+2, and converts to and
 * from engine, jME and vecmath vector types. A FloatSeq owns resizing: setSize, grow and removeAt
 * resize through it and then read its buffer again, since the old native buffer is destroyed.
 * Absolute writes go through the buffer's setXYZ and setXY at offset 3i, and the append variants
 * write three floats at the cursor that seek places. normalize and addXYZ read an element,
 * compute, and write it back in place.
 */
package app.buffer;

import JAVARuntime.Vector3Buffer;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

public class Vector3Seq {
	public FloatSeq floatSeq;
	public NativeFloatBuffer buffer;
	public Vector3Buffer vector3Buffer;

	public Vector3Seq(int capacity) {
		floatSeq = new FloatSeq(capacity*3);
		buffer = floatSeq.getBuffer();
	}

	public Vector3Seq(FloatSeq seq)
	{
		this.floatSeq = seq;
		this.buffer = seq.getBuffer();
	}

	public Vector3Seq(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		this.floatSeq = new FloatSeq(buffer);
	}

	public void fillVector(int index, float value)
	{
		buffer.setXYZ(index*3, value, value, value);
	}

	public void setXYZ(int index, float x, float y, float z)
	{
		buffer.setXYZ(index*3, x, y, z);
	}

	public void setXY(int index, Vector2 vector)
	{
		buffer.setXY(index*3, vector.x, vector.y);
	}

	public void setVector(int i, Vector3 vector)
	{
		buffer.setXYZ(i*3, vector.getX(), vector.getY(), vector.getZ());
	}

	public void setBuffer(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		this.floatSeq = new FloatSeq(buffer);
	}

	public void setLast(float x, float y, float z)
	{
		setXYZ(count()-1,x,y,z);
	}

	public void setVectorBuffer(Vector3Buffer buffer)
	{
		this.vector3Buffer = buffer;
	}

	public void setFlag(boolean param)
	{ buffer.setFlag(param); }

	public Vector3Buffer getVectorBuffer()
	{
		if(vector3Buffer == null)
		{
			vector3Buffer = new Vector3Buffer(this);
		}

		return vector3Buffer;
	}

	public void addXYZ(int index, float x, float y, float z)
	{
		// Read-modify-write: element (1,2,3) with addXYZ(i,1,0,-1) becomes (2,2,2).
		setXYZ(index, getX(index)+x, getY(index)+y, getZ(index)+z);
	}

	public void addVector(int i, Vector3 vec)
	{
		addXYZ(i,vec.getX(),vec.getY(),vec.getZ());
	}

	public Vector3[] toVectors()
	{
		Vector3[] vectors = new Vector3[count()];
		for (int i = 0; i < count(); i++) {
			vectors[i] = getVector(i);
		}
		return vectors;
	}

	public int count() {
		return buffer.size()/3;
	}

	public Vector3Seq copy(boolean cpy)
	{
		// With cpy false, the result is a second view over this same buffer object, so a release
		// or a resize through either one affects the other; with cpy true the buffer is cloned.
		if(cpy)
		{
			return new Vector3Seq(getBuffer().clone());
		}

		return new Vector3Seq(getBuffer());
	}

	public Vector3Seq duplicate() { return copy(true); }

	public void release()
	{
		buffer.destroy();
	}

	public Vector3 getVector(int index)
	{
		Vector3 vec = new Vector3();
		readVector(index,vec);
		return vec;
	}

	public Vector3 readVector(int index, Vector3 vec)
	{
		vec.setX(buffer.get(index*3+0));
		vec.setY(buffer.get(index*3+1));
		vec.setZ(buffer.get(index*3+2));
		return vec;
	}

	public Vector3f readVector3f(int index, Vector3f vec)
	{
		vec.setX(buffer.get(index * 3 + 0));
		vec.setY(buffer.get(index * 3 + 1));
		vec.setZ(buffer.get(index * 3 + 2));
		return vec;
	}

	public NativeFloatBuffer getBuffer()
	{
		return buffer;
	}

	public int capacity()
	{
		// Uses the buffer's capacity rather than its size, so this can exceed count(); both divide
		// by 3.
		return buffer.capacity()/3;
	}

	public float getX(int index)
	{
		return buffer.get(index*3+0);
	}

	public float getY(int index)
	{
		return buffer.get(index*3+1);
	}

	public float getZ(int index)
	{
		return buffer.get(index*3+2);
	}

	public void grow(int value)
	{
		setSize(count()+value);
	}

	public boolean isEmpty()
	{
		return buffer.isEmpty();
	}

	public void normalize(int index)
	{
		float x = getX(index);
		float y = getY(index);
		float z = getZ(index);

		// length holds the squared length here. Values of exactly 1 or 0 skip the scaling, so a
		// zero vector stays zero. Example: (3,0,4) gives 25, scale 0.2, result (0.6,0,0.8).
		float length = (x*x)+(y*y)+(z*z);

		if((length != 1f) && (length != 0.0f))
		{
			length = 1.0f / FastMath.sqrt(length);
			x *= length;
			y *= length;
			z *= length;
		}

		setXYZ(index, x, y, z);
	}

	public void seek(int value)
	{
		buffer.position(value*3);
	}

	public void append(float x, float y, float z)
	{
		buffer.putXYZ(x,y,z);
	}

	public void appendXY(Vector2 vector)
	{
		// Stores the 2D vector with z set to 0.
		buffer.putXYZ(vector.x,vector.y,0);
	}

	public void appendVector(Vector3 vec)
	{
		buffer.putXYZ(vec.getX(),vec.getY(),vec.getZ());
	}

	public void appendVecmath(javax.vecmath.Vector3f vec)
	{
		buffer.putXYZ(vec.getX(),vec.getY(),vec.getZ());
	}

	public void appendVector3f(Vector3f vec)
	{
		buffer.putXYZ(vec.getX(),vec.getY(),vec.getZ());
	}

	public void removeAt(int index)
	{
		// An index at or past count() throws before anything moves. Otherwise later elements shift
		// down one slot and three floats are trimmed, e.g. 4 vectors (12 floats) become 3 (9
		// floats).
		if(count() <= index )
		{
			throw new IndexOutOfBoundsException(index + "");
		}

		for(int i = index; i < count()-1; i++)
		{
			setXYZ(i,getX(i+1),getY(i+1),getZ(i+1));
		}

		floatSeq.grow(-3);
		buffer = floatSeq.getBuffer();
	}

	public void setSize(int size)
	{
		// Size counts vectors: setSize(5) makes a 15-float buffer that keeps as many old floats as
		// fit.
		floatSeq.resize(size*3, true);
		buffer = floatSeq.getBuffer();
	}

}
