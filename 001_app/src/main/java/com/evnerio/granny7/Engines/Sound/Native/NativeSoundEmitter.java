package com.evnerio.granny7.Engines.Sound.Native;

import android.content.res.AssetFileDescriptor;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import engine.audio.AudioLoader;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The samples a sound is emitted from: floats in native memory, stride floats (one per channel)
 * per frame. They are loaded whole from a decoded buffer, or appended chunk by chunk while a file
 * or an asset is streamed.
 */
public class NativeSoundEmitter {
    public NativeFloatBuffer buffer;
    /**
     * Floats per frame, that is the channel count.
     */
    public int stride;
    /**
     * Frames held: the buffer's size divided by the stride.
     */
    public int vertexCount;
    /**
     * Frames per second the samples were decoded at.
     */
    public int sampleRate;
    public volatile boolean destroyed;

    /**
     * Uses samples as this emitter's data, from index 0 to its size. The buffer is shared, not
     * copied.
     */
    public synchronized void loadSamples(NativeFloatBuffer samples, int channels) {
        buffer = samples;
        stride = channels;
        vertexCount = samples.size() / channels;
    }

    /**
     * Decodes the asset on the calling thread, appending each decoded chunk as it arrives.
     */
    public void streamAsset(AssetFileDescriptor descriptor) throws IOException {
        AudioLoader.streamAsset(descriptor, new StreamListener());
    }

    /**
     * Decodes the file on the calling thread, appending each decoded chunk as it arrives.
     */
    public void streamFile(File file) throws IOException {
        AudioLoader.streamFile(file, new StreamListener());
    }

    public synchronized NativeFloatBuffer getBuffer() {
        return buffer;
    }

    public synchronized int getStride() {
        return stride;
    }

    public synchronized int getVertexCount() {
        return vertexCount;
    }

    /**
     * Drops this emitter's reference to its samples; a buffer shared with other emitters stays
     * usable by them. A stream still running stops at its next chunk.
     */
    public synchronized void destroy() {
        destroyed = true;
        buffer = null;
        vertexCount = 0;
    }

    /**
     * Adds count floats of chunk after the ones held. The storage doubles when it is full, and the
     * buffer's limit marks the floats written, so its size stays the sample count. A destroyed
     * emitter takes nothing.
     */
    public synchronized void appendSamples(FloatBuffer chunk, int count) {
        if (destroyed) return;
        int used = vertexCount * stride;
        if (buffer == null || buffer.capacity() < used + count) {
            int capacity = buffer == null ? 0 : buffer.capacity();
            NativeFloatBuffer grown = new NativeFloatBuffer(java.lang.Math.max(used + count, capacity * 2));
            if (buffer != null && used > 0) {
                FloatBuffer old = buffer.getBuffer().duplicate();
                ((Buffer) old).position(0);
                ((Buffer) old).limit(used);
                grown.getBuffer().put(old);
            }
            buffer = grown;
        }
        FloatBuffer target = buffer.getBuffer();
        ((Buffer) target).limit(target.capacity());
        ((Buffer) target).position(used);
        FloatBuffer source = chunk.duplicate();
        ((Buffer) source).position(0);
        ((Buffer) source).limit(count);
        target.put(source);
        ((Buffer) target).limit(used + count);
        ((Buffer) target).position(0);
        vertexCount = (used + count) / stride;
    }

    /**
     * Receives the decoder's mono chunks; it asks the decoder to stop once the emitter is
     * destroyed.
     */
    public class StreamListener implements AudioLoader.AudioLoadListener {
        @Override
        public void onFormat(int sampleRate) {
            synchronized (NativeSoundEmitter.this) {
                NativeSoundEmitter.this.sampleRate = sampleRate;
                buffer = null;
                stride = 1;
                vertexCount = 0;
            }
        }

        @Override
        public void onChunk(float[] chunk, int sampleCount) {
            appendSamples(FloatBuffer.wrap(chunk), sampleCount);
        }

        @Override
        public int onBuffer(NativeFloatBuffer chunk) {
            if (destroyed) return AudioLoader.cancelValue;
            appendSamples(chunk.getBuffer(), chunk.size());
            return 0;
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFinish() {
        }
    }
}
