/*
 * Turns decoded 16-bit PCM into mono float samples, either all at once into a single native float
 * buffer or one chunk at a time to a listener. Both paths build an AudioFileDecoder and call
 * readSamples until it returns null. Each short array passes through PcmChunk, which keeps the
 * first channel and scales it to about -1 to 1. decodeAll holds the chunks in a list until the
 * total size is known and then copies them into a buffer of exactly that size. streamChunks wraps
 * each chunk in its own buffer and stops early when the listener returns cancelValue.
 */
package engine.audio;

import android.content.res.AssetFileDescriptor;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import math.MathUtil;

public class AudioLoader {

    /**
     * Maps shorts from -32768 to 32767 onto -1.0 up to just under 1.0; for example 16384 becomes
     * 0.5.
     */
    public static final float SHORT_TO_FLOAT_SCALE = 1.0f / 32768f;

    public static int sampleRate = 0;
    /**
     * The status from onBuffer that cancels streaming. It is static, so changing it affects every
     * stream.
     */
    public static int cancelValue = 1;

    // --------------- PUBLIC FUNCTIONS --------------- //

    public static DecodedAudio decodeAsset(AssetFileDescriptor afd) throws IOException {
        AudioFileDecoder decoder = new AudioFileDecoder(afd);
        return decodeAll(decoder);
    }

    public static DecodedAudio decodeFile(File file) throws IOException {
        AudioFileDecoder decoder = new AudioFileDecoder(file);
        return decodeAll(decoder);
    }

    public static DecodedAudio decodeAll(AudioFileDecoder decoder) {
        List<PcmChunk> chunks = new LinkedList<>();
        // Taken from the track format picked when the decoder was configured.
        int sampleRate = decoder.getSampleRate();

        int totalSamples = 0;
        short[] values;
        while (true) {
            values = decoder.readSamples();
            if (values == null) break;
            try {
                PcmChunk chunk = new PcmChunk(values, decoder.getChannelCount());
                chunks.add(chunk);
                totalSamples += chunk.sampleCount;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Sized to the sum of all chunk counts, so the puts below fill it exactly; the position is
        // reset afterwards so readers start at the first sample.
        NativeFloatBuffer synchBuffer = new NativeFloatBuffer(totalSamples);
        synchBuffer.position(0);
        for (PcmChunk chunk : chunks) {
            synchBuffer.putArray(chunk.samples);
        }
        synchBuffer.position(0);
        return new DecodedAudio(synchBuffer, sampleRate);
    }

    public static void streamAsset(AssetFileDescriptor afd, AudioLoadListener listener) throws IOException {
        AudioFileDecoder decoder = new AudioFileDecoder(afd);
        streamChunks(decoder, listener);
    }

    public static void streamFile(File file, AudioLoadListener listener) throws IOException {
        AudioFileDecoder decoder = new AudioFileDecoder(file);
        streamChunks(decoder, listener);
    }

    public static void streamChunks(AudioFileDecoder decoder, AudioLoadListener listener) {
        int sampleRate = decoder.getSampleRate();
        // Called once, before any buffer is delivered.
        listener.onFormat(sampleRate);
        while (true) {
            short[] values = decoder.readSamples();
            if (values == null) break;
            try {
                PcmChunk chunk = new PcmChunk(values, decoder.getChannelCount());
                // Empty arrays from readSamples produce empty chunks, and these are not sent to
                // the listener.
                if (chunk.samples != null && chunk.samples.length > 0) {
                    NativeFloatBuffer synchBuffer = new NativeFloatBuffer(chunk.samples);
                    synchBuffer.position(0);
                    int status = listener.onBuffer(synchBuffer);
                    // On cancel the listener gets onStopped and never onFinish.
                    if (status == cancelValue) {
                        listener.onStopped();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after readSamples returns null.
        listener.onFinish();
    }

    public interface AudioLoadListener {
        void onFormat(int sampleRate);

        void onChunk(float[] chunk, int sampleCount);

        int onBuffer(NativeFloatBuffer buffer);

        void onStopped();

        void onFinish();
    }

    /**
     * Holds the decoded samples together with the sample rate of the source track.
     */
    public static class DecodedAudio {
        public NativeFloatBuffer buffer;
        public int sampleRate;

        public DecodedAudio(NativeFloatBuffer buffer, int sampleRate) {
            this.buffer = buffer;
            this.sampleRate = sampleRate;
        }

        public NativeFloatBuffer getBuffer() {
            return buffer;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        /**
         * The decoders keep only the first channel, so the samples are always mono.
         */
        public int getChannels() {
            return 1;
        }
    }

    /**
     * Holds one chunk converted to floats, with sampleCount as its length.
     */
    public static class PcmChunk {
        public float[] samples;
        public int sampleCount;

        public PcmChunk(short[] values, int channels) {
            // One sample per frame of channels shorts. Example: stereo with 4096 shorts gives 2048
            // samples, taken from the even indices.
            if (channels != 1) {
                // For multi-channel sources, drop all but the first channel.
                this.sampleCount = (int) MathUtil.ceil(values.length / (float) channels);
                this.samples = new float[this.sampleCount];
                for (int i = 0; i < values.length / channels; i++) {
                    this.samples[i] = values[i * channels] * SHORT_TO_FLOAT_SCALE;
                }
            } else {
                // For single-channel sources, convert shorts to floats.
                this.sampleCount = values.length;
                this.samples = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    this.samples[i] = values[i] * SHORT_TO_FLOAT_SCALE;
                }
            }
        }
    }
}
