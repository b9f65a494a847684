/*
 * Stores triangles as flat runs of three ints in a native int buffer, so triangle i occupies ints
 * 3i, 3i+1 and 3i+2. Writes come in two styles: addTriangle and addPoint put at the cursor that
 * seek positions, while setTriangle, setPoint and fillTriangle write by absolute index. toPoints
 * and getPoint expose each triple as a Point3, and getPointBuffer lazily builds one Point3Buffer
 * view around this object.
 */
package app.buffer;

import JAVARuntime.Point3;
import JAVARuntime.Point3Buffer;

import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

public class IndexTriangles
{
	public NativeIntBuffer buffer;
	public Point3Buffer pointBuffer;
	
	public Point3[] toPoints()
	{
		// Allocates a fresh Point3 per triangle through getPoint; readPoint avoids that when a
		// caller reuses one object.
		Point3[] points = new Point3[triangleCount()];
		for (int i = 0; i < triangleCount(); i++) {
			points[i] = getPoint(i);
		}
		return points;
	}
	
	public IndexTriangles(int count) {
		this.buffer = new NativeIntBuffer(count*3);
	}
	
	public IndexTriangles(NativeIntBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	public int triangleCount()
	{
		// Integer division drops a partial tail: 7 ints give 2 triangles.
		return buffer.size()/3;
	}
	
	public IndexTriangles copy()
	{
		// The copy holds a clone of the buffer, and its pointBuffer starts out null.
		return new IndexTriangles(buffer.clone());
	}
	
	public void release()
	{
		buffer.destroy();
	}
	
	public Point3 getPoint(int i)
	{
		Point3 point = new Point3();
		readPoint(i,point);
		return point;
	}
	
	public Point3 readPoint(int i, Point3 point)
	{
		point.setX(buffer.get(i*3+0));
		point.setY(buffer.get(i*3+1));
		point.setZ(buffer.get(i*3+2));
		return point;
	}
	
	public NativeIntBuffer getBuffer()
	{
		return buffer;
	}
	
	public int getFirst(int index)
	{
		return buffer.get(index*3+0);
	}
	
	public int getSecond(int index)
	{
		return buffer.get(index*3+1);
	}
	
	public int getThird(int index)
	{
		return buffer.get(index*3+2);
	}
	
	public boolean isEmpty()
	{
		return buffer.isEmpty();
	}
	
	public void seek(int index)
	{
		// Converts a triangle index to an int offset, so seek(2) places the cursor at int 6.
		buffer.position(index*3);
	}
	
	public void addTriangle(int first, int second, int third)
	{
		buffer.put(first);
		buffer.put(second);
		buffer.put(third);
	}
	
	public void addPoint(Point3 point)
	{
		buffer.put(point.getX());
		buffer.put(point.getY());
		buffer.put(point.getZ());
	}
	
	public void fillTriangle(int index, int value)
	{
		buffer.set(index*3+0, value);
		buffer.set(index*3+1, value);
		buffer.set(index*3+2, value);
	}
	
	public void setTriangle(int index, int i1, int i2, int i3)
	{
		buffer.set(index*3+0, i1);
		buffer.set(index*3+1, i2);
		buffer.set(index*3+2, i3);
	}
	
	public void setPoint(int index, Point3 point)
	{
		buffer.set(index*3+0, point.getX());
		buffer.set(index*3+1, point.getY());
		buffer.set(index*3+2, point.getZ());
	}
	
	public void setBuffer(NativeIntBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	public void setPointBuffer(Point3Buffer pointBuffer)
	{
		this.pointBuffer = pointBuffer;
	}
	
	public void setFlag(boolean param)
	{
		buffer.setFlag(param);
	}
	
	public Point3Buffer getPointBuffer()
	{
		// Created once and cached; a later setPointBuffer call replaces the cached view.
		if(pointBuffer == null)
		{
			pointBuffer = new Point3Buffer(this);
		}	

		return pointBuffer;
	}

}
