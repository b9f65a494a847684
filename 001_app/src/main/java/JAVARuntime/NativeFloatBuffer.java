package JAVARuntime;

/**
 * Script-side handle on an engine native float buffer (vertex attributes for the GL wrappers).
 */
public final class NativeFloatBuffer {
    public transient com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer;

    public NativeFloatBuffer(com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer buffer) {
        this.buffer = buffer;
    }
}
