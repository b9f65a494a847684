/*
 * Views a float buffer as 4-component tuples, with element i at floats 4i to 4i+3, and converts
 * them to and from FloatVector4, engine Quaternion and jME Vector4f in x, y, z, w order. Size
 * changes go through the owned FloatSeq, after which buffer is read again because the old native
 * buffer is destroyed. Absolute writes use setXYZW at offset 4i, and the append methods derive
 * their element from the cursor.
 */
package app.buffer;

import app.geometry.FloatVector4;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector4f;

public class Vector4Seq {
	public FloatSeq floatSeq;
	public NativeFloatBuffer buffer;

	public Vector4Seq(int capacity) {
		floatSeq = new FloatSeq(capacity*4);
		buffer = floatSeq.getBuffer();
	}

	public Vector4Seq(FloatSeq seq)
	{
		this.floatSeq = seq;
		this.buffer = seq.getBuffer();
	}

	public Vector4Seq(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		this.floatSeq = new FloatSeq(buffer);
	}

	public void fillVector(int index, float value)
	{
		buffer.setXYZW(index*4, value, value, value, value);
	}

	public void setXYZW(int index, float x, float y, float z, float w)
	{
		buffer.setXYZW(index*4, x, y, z, w);
	}

	public void setQuaternion(int index, Quaternion quaternion)
	{
		setXYZW(index, quaternion.getX(), quaternion.getY(), quaternion.getZ(), quaternion.getW());
	}

	public void setTuple(int index, FloatVector4 vec)
	{
		buffer.setXYZW(index*4, vec.x, vec.y, vec.z, vec.w);
	}

	public void setBuffer(NativeFloatBuffer buffer)
	{
		this.buffer = buffer;
		this.floatSeq = new FloatSeq(buffer);
	}

	public void setFlag(boolean param)
	{ buffer.setFlag(param); }

	public void addXYZW(int index, float x, float y, float z, float w)
	{
		setXYZW(index, getX(index)+x, getY(index)+y, getZ(index)+z, getW(index)+w);
	}

	public void addTuple(int i, FloatVector4 vec)
	{
		addXYZW(i,vec.x,vec.y,vec.z,vec.w);
	}

	public FloatVector4[] toTuples()
	{
		FloatVector4[] vectors = new FloatVector4[count()];
		for (int i = 0; i < count(); i++) {
			vectors[i] = getTuple(i);
		}
		return vectors;
	}

	public int count() {
		// Integer division ignores a partial tail: 10 floats count as 2 tuples.
		return buffer.size()/4;
	}

	public Vector4Seq copy(boolean cpy)
	{
		// With cpy false, the result is a second view over the same buffer object, so destroying
		// or resizing through either one affects the other.
		if(cpy)
		{
			return new Vector4Seq(getBuffer().clone());
		}

		return new Vector4Seq(getBuffer());
	}

	public Vector4Seq duplicate() { return copy(true); }

	public void release()
	{
		buffer.destroy();
	}

	public Quaternion readQuaternion(int index, Quaternion quat)
	{
		// Fills the caller's quaternion instead of allocating one, and returns that same object.
		quat.setX(buffer.get(index*4+0));
		quat.setY(buffer.get(index*4+1));
		quat.setZ(buffer.get(index*4+2));
		quat.setW(buffer.get(index*4+3));
		return quat;
	}

	public FloatVector4 getTuple(int index)
	{
		FloatVector4 vec = new FloatVector4();
		readTuple(index,vec);
		return vec;
	}

	public FloatVector4 readTuple(int index, FloatVector4 vec)
	{
		vec.setX(buffer.get(index*4+0));
		vec.setY(buffer.get(index*4+1));
		vec.setZ(buffer.get(index*4+2));
		vec.setW(buffer.get(index*4+3));
		return vec;
	}

	public Vector4f readVector4f(int index, Vector4f vec)
	{
		vec.setX(buffer.get(index*4+0));
		vec.setY(buffer.get(index*4+1));
		vec.setZ(buffer.get(index*4+2));
		vec.setW(buffer.get(index*4+3));
		return vec;
	}

	public NativeFloatBuffer getBuffer()
	{
		return buffer;
	}

	public Quaternion getQuaternion(int i)
	{
		// Allocates both a FloatVector4 and a Quaternion on each call; readQuaternion fills an
		// existing object instead.
		return new Quaternion(readTuple(i, new FloatVector4()));
	}

	public float getW(int index)
	{
		return buffer.get(index*4+3);
	}

	public float getX(int index)
	{
		return buffer.get(index*4+0);
	}

	public float getY(int index)
	{
		return buffer.get(index*4+1);
	}

	public float getZ(int index)
	{
		return buffer.get(index*4+2);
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
		float w = getW(index);


		// The squared length of all four components decides the scaling, and exactly 1 or 0 leaves
		// the values as they are. Example: (1,1,1,1) gives 4, scale 0.5, result (0.5,0.5,0.5,0.5).
		float length = (x*x)+(y*y)+(z*z)+(w*w);

		if((length != 1f) && (length != 0.0f))
		{
			length = 1.0f / FastMath.sqrt(length);
			x *= length;
			y *= length;
			z *= length;
			w *= length;
		}

		setXYZW(index, x, y, z, w);
	}

	public void seek(int value)
	{
		buffer.position(value*4);
	}

	/**
	 * Writes four floats through setXYZW at the element of the cursor, which seek(i) places at
	 * float 4i, and moves the cursor past them.
	 */
	public void append(float x, float y, float z, float w)
	{
		// Integer division maps a cursor in the middle of an element onto the start of that
		// element: cursor 6 gives index 1, floats 4 to 7.
		int index = buffer.getBuffer().position() / 4;
		setXYZW(index, x, y, z, w);
		buffer.position(index * 4 + 4);
	}

	public void appendTuple(FloatVector4 vec)
	{
		append(vec.x, vec.y, vec.z, vec.w);
	}

	public void removeAt(int index)
	{
		// Example: tuples A,B,C with removeAt(1) become A,C,C, then the four-float trim leaves A,C
		// and buffer is read again.
		for(int i = index; i < count()-1; i++)
		{
			setXYZW(i,getX(i+1),getY(i+1),getZ(i+1),getW(i+1));
		}

		floatSeq.grow(-4);
		buffer = floatSeq.getBuffer();
	}

	public void setSize(int size)
	{
		// setSize(3) yields a 12-float buffer that keeps as many old floats as fit.
		floatSeq.resize(size*4, true);
		buffer = floatSeq.getBuffer();
	}

}
