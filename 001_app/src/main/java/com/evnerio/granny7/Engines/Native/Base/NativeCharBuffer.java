package com.evnerio.granny7.Engines.Native.Base;

import app.nio.BufferFactory;

import java.nio.CharBuffer;

/**
 * Fixed-length char array in native memory (a char view of a native-order direct ByteBuffer).
 * Relative puts write at a cursor and advance it.
 */
public class NativeCharBuffer {
    public CharBuffer buffer;

    public NativeCharBuffer(int length) {
        buffer = BufferFactory.allocateNativeBytes(length * Character.BYTES).asCharBuffer();
    }

    public void put(char value) {
        buffer.put(value);
    }
}
