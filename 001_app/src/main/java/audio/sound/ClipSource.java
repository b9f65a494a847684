package audio.sound;

import android.media.MediaDataSource;

import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A clip's decoded samples as a 16-bit PCM WAV file a MediaPlayer can play, read straight from the
 * clip's buffer, so players of one cached clip share its samples.
 */
public class ClipSource extends MediaDataSource {
    public static final int HEADER_SIZE = 44;

    public final NativeFloatBuffer samples;
    public final byte[] header;
    public final int sampleCount;

    public ClipSource(SoundClip clip) {
        samples = clip.getBuffer();
        int channels = clip.getStride();
        sampleCount = clip.getVertexCount() * channels;
        int dataSize = sampleCount * 2;
        header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(clip.sampleRate)
                .putInt(clip.sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize).array();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        long end = Math.min(getSize(), position + size);
        if (position >= end) return -1;
        for (long p = position; p < end; p++) buffer[offset++] = byteAt(p);
        return (int) (end - position);
    }

    /**
     * The byte at position: the header's, then each sample as a little-endian short.
     */
    public byte byteAt(long position) {
        if (position < HEADER_SIZE) return header[(int) position];
        long index = position - HEADER_SIZE;
        float sample = Math.max(-1f, Math.min(1f, samples.get((int) (index / 2))));
        short value = (short) (sample * Short.MAX_VALUE);
        return (byte) (index % 2 == 0 ? value : value >> 8);
    }

    @Override
    public long getSize() {
        return HEADER_SIZE + sampleCount * 2L;
    }

    @Override
    public void close() {
    }
}
