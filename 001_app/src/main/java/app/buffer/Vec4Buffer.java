/*
 * Four-component counterpart of the staged vector buffer: setXYZW, fillVector and setTuple write
 * four floats at 4 * index into data and raise dirtyEnd, getters and the read methods read data,
 * and flush pushes the written prefix into the native buffer. setSize keeps data in step with the
 * resized buffer.
 */
package app.buffer;

import app.geometry.FloatVector4;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.Vector4f;

import java.util.Arrays;

import math.MathUtil;

public class Vec4Buffer extends Vector4Seq {

    /**
     * Highest staged float index awaiting flush; each setter leaves it at 3 or more, so 0 means
     * nothing is pending.
     */
    public int dirtyEnd;

    public float[] data;

    public Vec4Buffer(int limit) {
        super(limit);
        data = new float[limit * 4];
    }

    public Vec4Buffer(NativeFloatBuffer buffer) {
        super(buffer);
        // Capacity counts floats, so data holds capacity / 4 vectors.
        data = new float[buffer.capacity()];
    }

    @Override
    public void setXYZW(int index, float x, float y, float z, float w) {
        data[4 * index + 0] = x;
        data[4 * index + 1] = y;
        data[4 * index + 2] = z;
        data[4 * index + 3] = w;
        dirtyEnd = MathUtil.max(dirtyEnd, 4 * index + 3);
    }

    @Override
    public void fillVector(int index, float c) {
        data[4 * index + 0] = c;
        data[4 * index + 1] = c;
        data[4 * index + 2] = c;
        data[4 * index + 3] = c;
        dirtyEnd = MathUtil.max(dirtyEnd, 4 * index + 3);
    }

    @Override
    public void setTuple(int index, FloatVector4 vec4) {
        data[4 * index + 0] = vec4.x;
        data[4 * index + 1] = vec4.y;
        data[4 * index + 2] = vec4.z;
        data[4 * index + 3] = vec4.w;
        dirtyEnd = MathUtil.max(dirtyEnd, 4 * index + 3);
    }

    @Override
    public float getX(int index) {
        return data[4 * index + 0];
    }

    @Override
    public float getY(int index) {
        return data[4 * index + 1];
    }

    @Override
    public float getZ(int index) {
        return data[4 * index + 2];
    }

    @Override
    public float getW(int index) {
        return data[4 * index + 3];
    }

    @Override
    public void setBuffer(NativeFloatBuffer buf) {
        super.setBuffer(buf);
        // Values staged for the old buffer are discarded along with the old array.
        data = new float[buf.capacity()];
    }

    /**
     * data follows the new size, keeping the values that fit.
     */
    @Override
    public void setSize(int size) {
        super.setSize(size);
        // Must follow super.setSize, which changes buffer; the array then matches the new
        // capacity, zero-padded when it grows.
        data = Arrays.copyOf(data, buffer.capacity());
    }

    public void flush() {
        if (dirtyEnd > 0) {
            final NativeFloatBuffer buf = buffer;
            // e.g. after setXYZW(2, ...) dirtyEnd is 11, so 12 floats, vectors 0 to 2, reach the
            // buffer.
            buf.put(data, MathUtil.min(dirtyEnd + 1, buf.capacity()));
            dirtyEnd = 0;
        }
    }

    @Override
    public Vec4Buffer copy(boolean duplicate) {
        final Vec4Buffer result;
        if (duplicate) {
            // A true duplicate clones the native buffer; otherwise the copy writes into the same
            // buffer.
            result = new Vec4Buffer(getBuffer().clone());
        } else {
            result = new Vec4Buffer(getBuffer());
        }
        // The whole staged array is cloned, so the copy's data length follows this object rather
        // than the sizing done in the constructor.
        result.data = data.clone();
        result.dirtyEnd = dirtyEnd;
        return result;
    }

    @Override
    public Vec4Buffer duplicate() {
        return copy(true);
    }

    @Override
    public FloatVector4[] toTuples() {
        final FloatVector4[] vectors = new FloatVector4[count()];

        for (int i = 0; i < count(); ++i) {
            vectors[i] = getTuple(i);
        }

        return vectors;
    }

    /**
     * Fills the caller's dst and returns it, so one tuple can be reused across many reads without
     * allocating.
     */
    @Override
    public FloatVector4 readTuple(int index, FloatVector4 dst) {
        dst.setX(data[4 * index + 0]);
        dst.setY(data[4 * index + 1]);
        dst.setZ(data[4 * index + 2]);
        dst.setW(data[4 * index + 3]);

        return dst;
    }

    @Override
    public Vector4f readVector4f(int index, Vector4f dst) {
        dst.setX(data[4 * index + 0]);
        dst.setY(data[4 * index + 1]);
        dst.setZ(data[4 * index + 2]);
        dst.setW(data[4 * index + 3]);

        return dst;
    }
}
