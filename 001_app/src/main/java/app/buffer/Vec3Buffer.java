/*
 * Vector3 sequence that stages every component in a Java float array and copies it to the native
 * float buffer only on flush. Setters write three floats per vector at 3 * index and raise
 * dirtyEnd to the highest float index touched; getters and readVector read the staged array, so
 * they see writes that have not been flushed yet. The native buffer receives nothing until flush
 * is called.
 */
package app.buffer;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.Vector3f;

import math.MathUtil;

public class Vec3Buffer extends Vector3Seq {

    /**
     * Highest float index written since the last flush; every setter leaves it at 1 or more, so 0
     * means nothing is pending.
     */
    public int dirtyEnd;

    public float[] data;

    public Vec3Buffer(int limit) {
        super(limit);
        data = new float[limit * 3];
    }

    public Vec3Buffer(NativeFloatBuffer buffer) {
        super(buffer);
        // Sized from the buffer's capacity, which counts floats, not vectors.
        data = new float[buffer.capacity()];
    }

    @Override
    public void setXYZ(int index, float x, float y, float z) {
        data[3 * index + 0] = x;
        data[3 * index + 1] = y;
        data[3 * index + 2] = z;
        dirtyEnd = MathUtil.max(dirtyEnd, 3 * index + 2);
    }

    @Override
    public void setXY(int index, Vector2 vec2) {
        data[3 * index + 0] = vec2.x;
        data[3 * index + 1] = vec2.y;
        // Only x and y are written; z keeps whatever value is already staged.
        dirtyEnd = MathUtil.max(dirtyEnd, 3 * index + 1);
    }

    @Override
    public void setVector(int index, Vector3 vec3) {
        data[3 * index + 0] = vec3.getX();
        data[3 * index + 1] = vec3.getY();
        data[3 * index + 2] = vec3.getZ();
        dirtyEnd = MathUtil.max(dirtyEnd, 3 * index + 2);
    }

    @Override
    public void fillVector(int index, float c) {
        data[3 * index + 0] = c;
        data[3 * index + 1] = c;
        data[3 * index + 2] = c;
        dirtyEnd = MathUtil.max(dirtyEnd, 3 * index + 2);
    }

    @Override
    public float getX(int index) {
        return data[3 * index + 0];
    }

    @Override
    public float getY(int index) {
        return data[3 * index + 1];
    }

    @Override
    public float getZ(int index) {
        return data[3 * index + 2];
    }

    @Override
    public void setBuffer(NativeFloatBuffer buf) {
        super.setBuffer(buf);
        // The new array starts at zero, so values staged for the old buffer are dropped.
        data = new float[buf.capacity()];
    }

    public void flush() {
        if (dirtyEnd > 0) {
            final NativeFloatBuffer buf = buffer;
            // Puts the staged prefix up to dirtyEnd, capped at capacity: after setXYZ(4, ...)
            // dirtyEnd is 14, so 15 floats, vectors 0 to 4, are put.
            buf.put(data, MathUtil.min(dirtyEnd + 1, buf.capacity()));
            dirtyEnd = 0;
        }
    }

    @Override
    public Vec3Buffer copy(boolean duplicate) {
        final Vec3Buffer result;
        if (duplicate) {
            // duplicate clones the native buffer; otherwise the copy shares it, so flushing either
            // object writes to the same storage.
            result = new Vec3Buffer(getBuffer().clone());
        } else {
            result = new Vec3Buffer(getBuffer());
        }
        // Copies only as many floats as both arrays hold; dirtyEnd carries over so the copy's
        // flush covers the same range.
        System.arraycopy(data, 0, result.data, 0, Math.min(data.length, result.data.length));
        result.dirtyEnd = dirtyEnd;
        return result;
    }

    @Override
    public Vec3Buffer duplicate() {
        return copy(true);
    }

    @Override
    public Vector3[] toVectors() {
        Vector3[] vectors = new Vector3[count()];

        for (int i = 0; i < count(); ++i) {
            vectors[i] = getVector(i);
        }

        return vectors;
    }

    @Override
    public Vector3 readVector(int index, Vector3 dst) {
        dst.setX(data[3 * index + 0]);
        dst.setY(data[3 * index + 1]);
        dst.setZ(data[3 * index + 2]);

        return dst;
    }

    @Override
    public Vector3f readVector3f(int index, Vector3f dst) {
        dst.setX(data[3 * index + 0]);
        dst.setY(data[3 * index + 1]);
        dst.setZ(data[3 * index + 2]);

        return dst;
    }
}
