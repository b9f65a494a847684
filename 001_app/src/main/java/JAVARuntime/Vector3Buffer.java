package JAVARuntime;

import app.buffer.Vector3Seq;

/**
 * Script-side view of an engine sequence of 3D vectors: reads and writes go to the shared
 * Vector3Seq.
 */
public final class Vector3Buffer {
    public transient Vector3Seq instance;

    public Vector3Buffer(Vector3Seq instance) {
        this.instance = instance;
    }
}
