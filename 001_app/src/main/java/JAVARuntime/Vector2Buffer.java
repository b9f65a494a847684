package JAVARuntime;

import app.buffer.Vector2Seq;

/**
 * Script-side view of an engine sequence of 2D vectors: reads and writes go to the shared
 * Vector2Seq.
 */
public final class Vector2Buffer {
    public transient Vector2Seq instance;

    public Vector2Buffer(Vector2Seq instance) {
        this.instance = instance;
    }
}
