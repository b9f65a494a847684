package com.evnerio.granny7.Engines.Native.Base;

import app.nio.BufferFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Fixed-length byte array in native memory (a native-order direct ByteBuffer). Relative puts write
 * at a cursor and advance it; get uses absolute indices.
 */
public class NativeByteBuffer {
    public ByteBuffer buffer;

    public NativeByteBuffer(int length) {
        buffer = BufferFactory.allocateNativeBytes(length);
    }

    /**
     * Number of bytes held, from 0 to the buffer's limit.
     */
    public int size() {
        return buffer.limit();
    }

    public void position(int position) {
        ((Buffer) buffer).position(position);
    }

    public void put(byte value) {
        buffer.put(value);
    }

    public void putArray(byte[] array) {
        buffer.put(array);
    }

    public byte get(int index) {
        return buffer.get(index);
    }

    public byte[] toArray() {
        byte[] array = new byte[size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = buffer.get(i);
        }
        return array;
    }

    /**
     * Drops the native memory; the buffer must not be used afterwards.
     */
    public void destroy() {
        buffer = null;
    }
}
