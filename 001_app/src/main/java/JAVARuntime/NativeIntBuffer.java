package JAVARuntime;

/**
 * Script-side handle on an engine native int buffer (triangle indices for the GL wrappers).
 */
public final class NativeIntBuffer {
    public transient com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer buffer;

    public NativeIntBuffer(com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer buffer) {
        this.buffer = buffer;
    }
}
