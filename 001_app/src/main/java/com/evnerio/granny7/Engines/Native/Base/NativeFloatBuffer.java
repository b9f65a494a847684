package com.evnerio.granny7.Engines.Native.Base;

import android.opengl.GLES20;

import app.gl30.GlFacade;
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
     * Writes value at float index; the cursor stays.
     */
    public void put(int index, float value) {
        buffer.put(index, value);
    }

    /**
     * Writes x, y, z at the cursor and advances it by 3.
     */
    public void put(com.evnerio.granny7.Engines.Engine.Vector.Vector3 vector) {
        buffer.put(vector.getX());
        buffer.put(vector.getY());
        buffer.put(vector.getZ());
    }

    public void putVector3(com.evnerio.granny7.Engines.Engine.Vector.Vector3 vector) {
        put(vector);
    }

    /**
     * Writes all floats of other, from index 0 to its size, at the cursor. other's cursor stays.
     */
    public void putAll(NativeFloatBuffer other) {
        putBuffer(other);
    }

    /**
     * Writes value count times at the cursor.
     */
    public void putRepeated(float value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(value);
        }
    }

    /**
     * Moves the cursor back to float 0.
     */
    public void rewind() {
        position(0);
    }

    public void seek(int position) {
        position(position);
    }

    public void setPosition(int position) {
        position(position);
    }

    /**
     * Number of floats held (same as size()).
     */
    public int getCount() {
        return size();
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    /**
     * This buffer wrapped for the script API.
     */
    public JAVARuntime.NativeFloatBuffer toRuntimeBuffer() {
        return new JAVARuntime.NativeFloatBuffer(this);
    }

    /**
     * Writes the first length floats of array at indices 0 to length-1; the cursor stays.
     */
    public void put(float[] array, int length) {
        FloatBuffer target = buffer.duplicate();
        ((Buffer) target).position(0);
        target.put(array, 0, length);
    }

    /**
     * Copies floats 0 to out.length-1 into out; the cursor stays.
     */
    public void read(float[] out) {
        FloatBuffer source = buffer.duplicate();
        ((Buffer) source).position(0);
        source.get(out);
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

    /**
     * Points the vertex attribute at location to these floats: size components per vertex, stride
     * floats from one vertex to the next, starting at float 0. Returns false, attaching nothing,
     * when the location is negative or the buffer holds less than one vertex.
     */
    public boolean attachToAttribute(int location, int size, int stride) {
        if (location < 0 || size() < size) return false;
        ((Buffer) buffer).position(0);
        GlFacade.vertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride * Float.BYTES, buffer);
        return true;
    }
}
