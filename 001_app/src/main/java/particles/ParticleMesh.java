package particles;

import android.opengl.GLES20;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Camera-facing quads of an emitter's particles, rebuilt each frame: 4 vertices per particle
 * (position xyz, color rgba, uv) and 6 indices (two triangles). Holds at most capacity
 * particles; indices are 16-bit, so capacity is capped at 16384.
 */
public class ParticleMesh {
    public static final int MAX_CAPACITY = 16384;

    /**
     * One vertex attribute, as a native float buffer.
     */
    public static class Attribute {
        public final NativeFloatBuffer buffer;

        public Attribute(int floats) {
            buffer = new NativeFloatBuffer(floats);
        }

        public NativeFloatBuffer getNativeBuffer() {
            return buffer;
        }
    }

    /**
     * The quads' triangle indices, drawn from client memory.
     */
    public static class Indices {
        public final ShortBuffer buffer;

        public Indices(int count) {
            buffer = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }

        public void draw(int mode, int count) {
            buffer.position(0);
            GLES20.glDrawElements(mode, count, GLES20.GL_UNSIGNED_SHORT, buffer);
        }
    }

    public final int capacity;
    private final Attribute vertices, colors, uvs;
    private final Indices indices;
    private int particleCount;

    public ParticleMesh(int capacity) {
        this.capacity = Math.max(1, Math.min(capacity, MAX_CAPACITY));
        vertices = new Attribute(this.capacity * 4 * 3);
        colors = new Attribute(this.capacity * 4 * 4);
        uvs = new Attribute(this.capacity * 4 * 2);
        indices = new Indices(this.capacity * 6);
        for (int p = 0; p < this.capacity; p++) {
            int v = p * 4;
            indices.buffer.put((short) v).put((short) (v + 1)).put((short) (v + 2))
                    .put((short) v).put((short) (v + 2)).put((short) (v + 3));
            int t = v * 2;
            uvs.buffer.setXY(t, 0, 0);
            uvs.buffer.setXY(t + 2, 1, 0);
            uvs.buffer.setXY(t + 4, 1, 1);
            uvs.buffer.setXY(t + 6, 0, 1);
        }
    }

    /**
     * Starts a new frame with no particles.
     */
    public void clear() {
        particleCount = 0;
    }

    /**
     * Adds a quad centred on (x, y, z), spanning size along right and up (unit vectors given by
     * their components). Ignored once the mesh is full.
     */
    public void addQuad(float x, float y, float z, float rx, float ry, float rz, float ux, float uy, float uz,
                        float size, float r, float g, float b, float a) {
        if (particleCount >= capacity) return;
        float h = size * 0.5f;
        int base = particleCount * 4;
        // Corners in the uv order of the constructor: (0,0) (1,0) (1,1) (0,1).
        corner(base, x, y, z, -rx - ux, -ry - uy, -rz - uz, h);
        corner(base + 1, x, y, z, rx - ux, ry - uy, rz - uz, h);
        corner(base + 2, x, y, z, rx + ux, ry + uy, rz + uz, h);
        corner(base + 3, x, y, z, -rx + ux, -ry + uy, -rz + uz, h);
        for (int i = 0; i < 4; i++) {
            int c = (base + i) * 4;
            colors.buffer.set(c, r);
            colors.buffer.set(c + 1, g);
            colors.buffer.set(c + 2, b);
            colors.buffer.set(c + 3, a);
        }
        particleCount++;
    }

    private void corner(int vertex, float x, float y, float z, float dx, float dy, float dz, float h) {
        vertices.buffer.setXYZ(vertex * 3, x + dx * h, y + dy * h, z + dz * h);
    }

    public int getParticleCount() {
        return particleCount;
    }

    public int getIndexCount() {
        return particleCount * 6;
    }

    public Attribute getVertices() {
        vertices.buffer.position(0);
        return vertices;
    }

    public Attribute getColors() {
        colors.buffer.position(0);
        return colors;
    }

    public Attribute getUvs() {
        uvs.buffer.position(0);
        return uvs;
    }

    public Indices getIndices() {
        return indices;
    }
}
