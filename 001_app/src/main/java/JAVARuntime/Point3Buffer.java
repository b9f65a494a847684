package JAVARuntime;

import app.buffer.IndexTriangles;

/**
 * Script-side view of an engine triangle index list: reads and writes go to the shared
 * IndexTriangles.
 */
public final class Point3Buffer {
    public transient IndexTriangles instance;

    public Point3Buffer(IndexTriangles instance) {
        this.instance = instance;
    }
}
