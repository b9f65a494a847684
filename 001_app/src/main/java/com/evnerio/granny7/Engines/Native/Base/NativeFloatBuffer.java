package com.evnerio.granny7.Engines.Native.Base;

import app.nio.BufferFactory;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Fixed-length float array in native memory: a native-order direct FloatBuffer, the form the GL
 * calls take. Relative puts write at a cursor and advance it; get and the set methods use absolute
 * float indices and leave the cursor alone.
 */
public class NativeFloatBuffer {
    public FloatBuffer buffer;
    public boolean flag;

    public NativeFloatBuffer(int length) {
        buffer = BufferFactory.allocateFloatBuffer(length);
    }

    /**
     * Copies the array; the cursor starts at 0.
     */
    public NativeFloatBuffer(float[] array) {
        buffer = BufferFactory.wrapFloats(array);
    }

    /**
     * Number of floats held, from 0 to the buffer's limit.
     */
    public int size() {
        return buffer.limit();
    }

    public int capacity() {
        return buffer.capacity();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void position(int position) {
        ((Buffer) buffer).position(position);
    }

    public void put(float value) {
        buffer.put(value);
    }

    /**
     * Writes the first length floats of array at indices 0 to length-1; the cursor stays.
     */
    public void put(float[] array, int length) {
        FloatBuffer target = buffer.duplicate();
        ((Buffer) target).position(0);
        target.put(array, 0, length);
    }

    public void putArray(float[] array) {
        buffer.put(array);
    }

    /**
     * Writes all floats of other, from index 0 to its size, at the cursor. other's cursor stays.
     */
    public void putBuffer(NativeFloatBuffer other) {
        FloatBuffer source = other.buffer.duplicate();
        ((Buffer) source).position(0);
        buffer.put(source);
    }

    public void putXYZ(float x, float y, float z) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(z);
    }

    public float get(int index) {
        return buffer.get(index);
    }

    public void set(int index, float value) {
        buffer.put(index, value);
    }

    public void setXY(int index, float x, float y) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
    }

    public void setXYZ(int index, float x, float y, float z) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        buffer.put(index + 2, z);
    }

    public void setXYZW(int index, float x, float y, float z, float w) {
        buffer.put(index, x);
        buffer.put(index + 1, y);
        buffer.put(index + 2, z);
        buffer.put(index + 3, w);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public float[] toArray() {
        float[] array = new float[size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = buffer.get(i);
        }
        return array;
    }

    /**
     * A new native buffer with the same floats, cursor and flag.
     */
    @Override
    public NativeFloatBuffer clone() {
        NativeFloatBuffer copy = new NativeFloatBuffer(size());
        copy.putBuffer(this);
        copy.position(buffer.position());
        copy.flag = flag;
        return copy;
    }

    /**
     * Drops the native memory; the buffer must not be used afterwards.
     */
    public void destroy() {
        buffer = null;
    }
}
