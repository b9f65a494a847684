package JAVARuntime;

import annotations.Exported;

/**
 * Decoded sound samples for scripts: mono floats in -1..1 and the rate they were recorded at.
 */
@ClassCategory(cat = "Sound")
public class SoundData {
    @Exported
    public transient NativeFloatBuffer dataBuffer;
    @Exported
    public int sampleRate;

    public void setDataBuffer(NativeFloatBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
