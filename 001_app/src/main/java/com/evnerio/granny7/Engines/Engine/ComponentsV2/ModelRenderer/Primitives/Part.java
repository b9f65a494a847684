/*
 * Wraps one block of indices in one of two forms. A pinned native buffer is never released. A
 * serialized int array is wrapped into a native buffer by getBuffer on first use, and
 * releaseBuffer can drop that buffer again.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import app.nio.BufferFactory;

import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.io.Serializable;

import inspector.Inspectable;

public class Part implements Serializable {

    /**
     * These fields are transient, so they are reset after deserialization. getBuffer then recounts
     * from array, one per full triple, so 7 ints give 2.
     */
    public transient int vertexCount;
    public transient NativeIntBuffer buffer;
    public transient boolean pinned;
    @Inspectable
    public int[] array;

    public Part(NativeIntBuffer buf) {
        buffer = buf;
        vertexCount = buffer.size() / 3;
        pinned = true;
    }

    public Part(int[] b) {
        array = b;
        vertexCount = b.length / 3;
    }

    public NativeIntBuffer getBuffer() {
        if (buffer == null && array != null) {
            vertexCount = array.length / 3;
            // alocate
            buffer = BufferFactory.wrapNativeInts(array);
        }
        return buffer;
    }

    public void releaseBuffer() {
        // Only unpinned, array-backed parts drop their buffer, because getBuffer can rebuild it
        // from array.
        if (!pinned && array != null) {
            buffer = null;
        }
    }
}
