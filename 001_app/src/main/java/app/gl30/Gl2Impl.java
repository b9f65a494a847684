package app.gl30;

import java.nio.IntBuffer;

/**
 * The GL ES 2.0 delegate. GLES30 inherits every ES 2.0 call from GLES20, so the forwarding of
 * AndroidGl30 is the ES 2.0 call itself; only draw buffers, which ES 2.0 lacks, do nothing here.
 */
public class Gl2Impl extends AndroidGl30 {
    @Override
    public void drawBuffersBuffer(int n, IntBuffer bufs) {
    }

    @Override
    public void drawBuffersArray(int n, int[] bufs, int offset) {
    }
}
