package com.evnerio.granny7.Engines.Native.Base;

import android.opengl.GLES20;

import app.nio.BufferFactory;

import app.gl30.GlFacade;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Fixed-length int array in native memory (a native-order direct IntBuffer, as the GL index calls
 * take it). Relative puts write at a cursor and advance it; get and set use absolute indices.
 */
public class NativeIntBuffer {
    public IntBuffer buffer;
    public boolean flag;

    public NativeIntBuffer(int length) {
        buffer = BufferFactory.allocateIntBuffer(length);
    }

    /**
     * Copies the array; the cursor starts at 0.
     */
    public NativeIntBuffer(int[] array) {
        buffer = BufferFactory.wrapInts(array);
    }

    /**
     * Number of ints held, from 0 to the buffer's limit.
     */
    public int size() {
        return buffer.limit();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void position(int position) {
        ((Buffer) buffer).position(position);
    }

    public void put(int value) {
        buffer.put(value);
    }

    /**
     * Writes value at int index; the cursor stays.
     */
    public void put(int index, int value) {
        buffer.put(index, value);
    }

    /**
     * Writes value count times at the cursor.
     */
    public void putRepeated(int value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(value);
        }
    }

    public int capacity() {
        return buffer.capacity();
    }

    public void seek(int position) {
        position(position);
    }

    public void setPosition(int position) {
        position(position);
    }

    /**
     * Draws all held ints as 32-bit unsigned indices (GL_UNSIGNED_INT) with the given primitive
     * mode, from index 0.
     */
    public void drawElements(int mode) {
        ((Buffer) buffer).position(0);
        GlFacade.drawElementsBuffer(mode, size(), GLES20.GL_UNSIGNED_INT, buffer);
    }

    /**
     * Draws the first count held ints (at most all of them) as 32-bit unsigned indices with the
     * given primitive mode.
     */
    public void drawElements(int mode, int count) {
        ((Buffer) buffer).position(0);
        GlFacade.drawElementsBuffer(mode, Math.min(count, size()), GLES20.GL_UNSIGNED_INT, buffer);
    }

    /**
     * This buffer wrapped for the script API.
     */
    public JAVARuntime.NativeIntBuffer toRuntimeIndices() {
        return new JAVARuntime.NativeIntBuffer(this);
    }

    public void putArray(int[] array) {
        buffer.put(array);
    }

    /**
     * Writes all ints of other, from index 0 to its size, at the cursor. other's cursor stays.
     */
    public void putBuffer(NativeIntBuffer other) {
        IntBuffer source = other.buffer.duplicate();
        ((Buffer) source).position(0);
        buffer.put(source);
    }

    public int get(int index) {
        return buffer.get(index);
    }

    public void set(int index, int value) {
        buffer.put(index, value);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int[] toArray() {
        int[] array = new int[size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = buffer.get(i);
        }
        return array;
    }

    /**
     * A new native buffer with the same ints, cursor and flag.
     */
    @Override
    public NativeIntBuffer clone() {
        NativeIntBuffer copy = new NativeIntBuffer(size());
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
