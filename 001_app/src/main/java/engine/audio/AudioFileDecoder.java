/*
 * Decodes the first audio track of a file, path or asset descriptor with MediaCodec and hands the
 * decoded 16-bit PCM out one chunk at a time. Each constructor sets the extractor's source and
 * then calls configureDecoder, which picks the track, starts the codec and caches its buffer
 * arrays. readSamples asks nextOutputBuffer for the next filled output buffer, copies it out as
 * shorts and releases it. nextOutputBuffer keeps feeding extractor samples into the codec until
 * output is ready. The two share outputIndex: nextOutputBuffer sets it and readSamples releases
 * that index. After end of stream the codec and extractor are released and later reads return
 * null.
 */
package engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioFileDecoder {

    public final MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat format;
    public ByteBuffer[] inputBuffers, outputBuffers;
    public boolean inputEnded;
    /**
     * Index of the output buffer last handed out, or -1 before the first one; readSamples releases
     * the buffer at this index after copying it.
     */
    public int outputIndex;
    /**
     * Set when the end-of-stream buffer still carried data, so that data is returned first and the
     * following call releases the decoder instead of dequeuing again.
     */
    private boolean outputEnded;

    public AudioFileDecoder(File file) throws IOException {
        this(file.getAbsolutePath());
    }

    public AudioFileDecoder(AssetFileDescriptor afd) throws IOException {
        outputIndex = -1;
        extractor = new MediaExtractor();
        long declaredLength = afd.getDeclaredLength();
        // A negative declared length means the length is unknown, so the whole descriptor is used;
        // otherwise only the byte range from the start offset is read.
        if (declaredLength<0) {
            extractor.setDataSource(afd.getFileDescriptor());
        } else {
            extractor.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    declaredLength);
        }
        configureDecoder();
    }

    public AudioFileDecoder(String path) throws IOException {
        outputIndex = -1;
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        configureDecoder();
    }

    public int getChannelCount() {
        return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getSampleRate() {
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    /**
     * Return the next chunk of PCM samples.
     */
    public short[] readSamples() {
        short[] values = null;
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer buffer = nextOutputBuffer(info);
            if (buffer == null) return null;
            // Sample count in shorts, two bytes each: a buffer with size 4096 and offset 0 gives
            // 2048 values.
            int count = (info.size - info.offset) / 2;
            if (count > 0) {
                short[] samples = new short[count];
                // Reads the bytes as little-endian 16-bit values through a short view of the
                // current buffer.
                buffer = outputBuffers[outputIndex]
                        .order(ByteOrder.LITTLE_ENDIAN);
                ShortBuffer sb = buffer.asShortBuffer();
                int position = sb.position();
                sb.get(samples);
                sb.position(position);
                codec.releaseOutputBuffer(outputIndex, false);
                return samples;
            } else {
                // An empty output buffer is still released, and an empty array rather than null is
                // returned, so callers keep reading.
                codec.releaseOutputBuffer(outputIndex, false);
                values = new short[0];
            }
        } catch (Exception ex) {
        }
        // Null here means an exception was thrown above; callers read null as the end of the data.
        return values;
    }

    public final void configureDecoder() throws IOException {
        // Try to find an audio track to decode.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                this.format = format;
                break;
            }
        }
        // With no audio track, codec stays null; the extractor is released and an
        // IllegalArgumentException is thrown instead of an IOException.
        if (codec == null) {
            extractor.release();
            throw new IllegalArgumentException(
                    "No decoder for file format");
        }

        codec.start();
        // These arrays are indexed by the buffer indices that dequeueInputBuffer and
        // dequeueOutputBuffer return later.
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        inputEnded = false;
    }

    public final ByteBuffer nextOutputBuffer(MediaCodec.BufferInfo info) {
        // A null codec means the decoder has already been released by an earlier call.
        if (codec == null) return null;
        if (outputEnded) {
            releaseDecoder();
            return null;
        }
        for (; ; ) {
            if (!inputEnded) {
                // Waits up to 10000 microseconds (10 ms) for a free input buffer, then goes on to
                // poll output either way.
                int inputIndex = codec.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    int sampleSize =
                            extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples; one empty
                    // end-of-stream buffer is queued, and inputEnded stops all further feeding.
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(inputIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else {
                        long presentationTimeUs =
                                extractor.getSampleTime();
                        codec.queueInputBuffer(inputIndex, 0, sampleSize,
                                presentationTimeUs, 0);
                        extractor.advance();
                    }
                }
            }

            if (outputIndex >= 0) {
                // Client is done with these.
                outputBuffers[outputIndex].position(0);
            }

            // Negative results other than INFO_OUTPUT_BUFFERS_CHANGED, such as a timeout or a
            // format change, fall through and the loop tries again.
            outputIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outputIndex >= 0) {
                // Codec config buffers are skipped. End of stream stops and releases the codec
                // once its last data is handed out. Every later call then returns null.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(outputIndex, false);
                    continue;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (info.size > 0) {
                        outputEnded = true;
                        return outputBuffers[outputIndex];
                    }
                    releaseDecoder();
                    return null;
                }

                // Give the client a direct ByteBuffer that they can read from.
                return outputBuffers[outputIndex];
            } else if (outputIndex ==
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec has replaced its output buffers, so the cached array must be fetched
                // again before any index is used with it.
                outputBuffers = codec.getOutputBuffers();
            }
        }
    }

    /**
     * Stops and releases the codec and releases the extractor, so this decoder cannot be started
     * again.
     */
    private void releaseDecoder() {
        codec.stop();
        codec.release();
        codec = null;
        extractor.release();
    }
}
