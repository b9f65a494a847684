package JAVARuntime;

import app.buffer.IntSeq;

/**
 * Script-side view of an engine int sequence: reads and writes go to the shared IntSeq.
 */
public class OHIntDataBase {
    public transient IntSeq instance;

    public OHIntDataBase(IntSeq instance) {
        this.instance = instance;
    }
}
