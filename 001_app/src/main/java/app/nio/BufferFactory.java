/*
 * Static helpers that allocate or fill two kinds of buffer: java.nio direct buffers set to the
 * platform's native byte order, and the engine's Native*Buffer types, which are filled element by
 * element through put. The nio allocators compute a byte count from an element count. They retry a
 * failed direct allocation once after System.gc() and return a typed view rewound to position 0.
 * The builders at the end flatten Point3, Vector2 and Vector3 arrays into int or float buffers, at
 * three, two or three values per element, and wrap them in the app.buffer sequence types. Most
 * array arguments are checked for null and rejected with a RuntimeException.
 */
package app.nio;

import JAVARuntime.Point3;
import JAVARuntime.Vector2;
import JAVARuntime.Vector3;

import app.buffer.IndexTriangles;
import app.buffer.Vector2Seq;
import app.buffer.Vector3Seq;

import com.evnerio.granny7.Engines.Native.Base.NativeByteBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeCharBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

public class BufferFactory {

    /**
     * Size is in bytes. Unlike the float and int allocators there is no garbage-collection retry,
     * so an OutOfMemoryError reaches the caller directly.
     */
    public static ByteBuffer allocateNativeBytes(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size);
        bb.order(ByteOrder.nativeOrder());
        return bb;
    }

    /**
     * The copy leaves the position at bytes.length, because the buffer is neither flipped nor
     * rewound, so callers reading it from the start must rewind it first.
     */
    public static ByteBuffer wrapBytes(byte[] bytes) {
        if (bytes == null) throw new RuntimeException("Invalid array");
        ByteBuffer bb = ByteBuffer.allocateDirect(bytes.length);
        bb.order(ByteOrder.nativeOrder());
        bb.put(bytes);
        return bb;
    }

    public static FloatBuffer allocateFloatBuffer(int size) {
        // Element count times four bytes, e.g. 256 floats need 1024 bytes. Sizes above
        // Integer.MAX_VALUE / 4 wrap around to a wrong byte count.
        int bytes = size * Float.BYTES;
        ByteBuffer byteBuffer;
        try {
            byteBuffer = ByteBuffer.allocateDirect(bytes);
        } catch (OutOfMemoryError error) {
            // Try garbage collection.
            System.gc();
            // A second OutOfMemoryError is not caught and propagates to the caller.
            byteBuffer = ByteBuffer.allocateDirect(bytes);
        }
        byteBuffer.order(ByteOrder.nativeOrder());
        // The float view shares the direct memory and takes the byte order the ByteBuffer has at
        // the moment the view is created, so order must be set before asFloatBuffer, not after.
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(0);
        // The rewind and position(0) above go through a Buffer cast so the calls bind to Buffer's
        // own methods rather than the FloatBuffer overrides added in newer Java versions.
        return buffer;
    }

    public static FloatBuffer wrapFloats(float[] floats) {
        if (floats == null) throw new RuntimeException("Invalid array");
        ByteBuffer byteBuffer;
        try {
            byteBuffer = ByteBuffer.allocateDirect(floats.length * Float.BYTES);
        } catch (OutOfMemoryError error) {
            // Try garbage collection.
            System.gc();
            byteBuffer = ByteBuffer.allocateDirect(floats.length * Float.BYTES);
        }
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        // The bulk put advances the position to floats.length, which is why the view is rewound
        // before it is returned.
        buffer.put(floats);
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static IntBuffer allocateIntBuffer(int size) {
        // Same sizing, retry and ordering steps as allocateFloatBuffer, at four bytes per int.
        int bytes = size * Integer.BYTES;

        ByteBuffer byteBuffer;
        try {
            byteBuffer = ByteBuffer.allocateDirect(bytes);
        } catch (OutOfMemoryError error) {
            // Try garbage collection.
            System.gc();
            byteBuffer = ByteBuffer.allocateDirect(bytes);
        }
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer buffer = byteBuffer.asIntBuffer();
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static IntBuffer wrapInts(int[] ints) {
        if (ints == null) throw new RuntimeException("Invalid array");
        ByteBuffer byteBuffer;
        try {
            byteBuffer = ByteBuffer.allocateDirect(ints.length * Integer.BYTES);
        } catch (OutOfMemoryError error) {
            // Try garbage collection.
            System.gc();
            byteBuffer = ByteBuffer.allocateDirect(ints.length * Integer.BYTES);
        }
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer buffer = byteBuffer.asIntBuffer();
        buffer.put(ints);
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static NativeByteBuffer newNativeByteBuffer(int length) {
        return new NativeByteBuffer(length);
    }

    public static NativeCharBuffer newNativeCharBuffer(int length) {
        return new NativeCharBuffer(length);
    }

    /**
     * Unlike the other converters, this one does not check for null, so a null array fails with a
     * NullPointerException from array.length.
     */
    public static NativeCharBuffer toNativeCharBuffer(char[] array) {
        NativeCharBuffer buffer = new NativeCharBuffer(array.length);
        for (int i = 0; i < array.length; i++) {
            buffer.put(array[i]);
        }
        return buffer;
    }

    public static NativeFloatBuffer newNativeFloatBuffer(int length) {
        NativeFloatBuffer buffer = new NativeFloatBuffer(length);
        buffer.position(0);
        return buffer;
    }

    /**
     * Copies by absolute index over the whole capacity, so the source's position and limit are
     * ignored, and the source is left at position 0 afterwards.
     */
    public static NativeFloatBuffer toNativeFloatBuffer(FloatBuffer buffer) {
        if (buffer == null) throw new RuntimeException("Invalid array");
        NativeFloatBuffer b = new NativeFloatBuffer(buffer.capacity());
        ((Buffer) buffer).position(0);
        for (int i = 0; i < buffer.capacity(); i++) {
            b.put(buffer.get(i));
        }
        return b;
    }

    public static NativeFloatBuffer listToNativeFloatBuffer(List<Float> list) {
        if (list == null) throw new RuntimeException("Invalid array");
        NativeFloatBuffer buffer = new NativeFloatBuffer(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each Float is unboxed, so a null element throws NullPointerException.
            buffer.put(list.get(i).floatValue());
        }
        return buffer;
    }

    public static NativeFloatBuffer wrapNativeFloats(float[] array) {
        if (array == null) throw new RuntimeException("Invalid array");
        return new NativeFloatBuffer(array);
    }

    public static NativeFloatBuffer intsToNativeFloats(int[] array) {
        if (array == null) throw new RuntimeException("Invalid array");
        NativeFloatBuffer buffer = new NativeFloatBuffer(array.length);
        for (int i = 0; i < array.length; i++) {
            buffer.put(array[i]);
        }
        return buffer;
    }

    public static NativeIntBuffer newNativeIntBuffer(int length) {
        return new NativeIntBuffer(length);
    }

    /**
     * Same whole-capacity copy as toNativeFloatBuffer, applied to ints.
     */
    public static NativeIntBuffer toNativeIntBuffer(IntBuffer buffer) {
        if (buffer == null) throw new RuntimeException("Invalid array");
        NativeIntBuffer b = new NativeIntBuffer(buffer.capacity());
        ((Buffer) buffer).position(0);
        for (int i = 0; i < buffer.capacity(); i++) {
            b.put(buffer.get(i));
        }
        return b;
    }

    public static NativeIntBuffer wrapNativeInts(int[] ints) {
        if (ints == null) throw new RuntimeException("Invalid array");
        return new NativeIntBuffer(ints);
    }

    public static IndexTriangles allocateIndexBuffer(int triangleCount) {
        // Three indices per triangle, e.g. 4 triangles reserve 12 ints. The buffer is only sized
        // here, not filled.
        NativeIntBuffer buffer = new NativeIntBuffer(triangleCount * 3);
        return new IndexTriangles(buffer);
    }

    public static IndexTriangles buildIndexBuffer(Point3[] indices) {
        if (indices == null) throw new RuntimeException("Invalid array");
        NativeIntBuffer buffer = new NativeIntBuffer(indices.length * 3);
        // Each Point3 becomes one triangle. Its float coordinates are cast to int, which truncates
        // toward zero, so (0, 1, 2) writes 0, 1, 2 and a coordinate of 2.9 would become 2.
        for (Point3 index : indices) {
            buffer.put((int) index.vector.getX());
            buffer.put((int) index.vector.getY());
            buffer.put((int) index.vector.getZ());
        }
        return new IndexTriangles(buffer);
    }

    public static Vector2Seq allocateUvBuffer(int vertexCount) {
        // Two floats (u, v) per vertex, e.g. 10 vertices reserve 20 floats.
        NativeFloatBuffer buffer = new NativeFloatBuffer(vertexCount * 2);
        return new Vector2Seq(buffer);
    }

    public static Vector2Seq buildUvBuffer(Vector2[] uvs) {
        if (uvs == null) throw new RuntimeException("Invalid array");
        NativeFloatBuffer buffer = new NativeFloatBuffer(uvs.length * 2);
        for (Vector2 uv : uvs) {
            buffer.put(uv.instance.x);
            buffer.put(uv.instance.y);
        }
        return new Vector2Seq(buffer);
    }

    public static Vector3Seq allocateVertexBuffer(int vertexCount) {
        // Three floats per vertex position.
        NativeFloatBuffer buffer = new NativeFloatBuffer(vertexCount * 3);
        return new Vector3Seq(buffer);
    }

    public static Vector3Seq buildVertexBuffer(Vector3[] vertices) {
        if (vertices == null) throw new RuntimeException("Invalid array");
        NativeFloatBuffer buffer = new NativeFloatBuffer(vertices.length * 3);
        // Writes x, y and z interleaved, so vertex i starts at float index 3*i.
        for (Vector3 vertice : vertices) {
            buffer.put(vertice.instance.getX());
            buffer.put(vertice.instance.getY());
            buffer.put(vertice.instance.getZ());
        }
        return new Vector3Seq(buffer);
    }

}
