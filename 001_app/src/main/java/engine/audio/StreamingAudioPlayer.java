/*
 * Decodes with MediaCodec and writes the raw PCM straight into a streaming AudioTrack. The
 * constructors set the extractor's source and call prepare, which builds the codec and the track
 * from the track format. prepare then alternates feedInput and drainOutput. feedInput blocks until
 * an input buffer is free and queues one extractor sample into it. drainOutput polls without
 * waiting and writes whatever the codec has produced. inputEnded and outputEnded end each side of
 * the loop. Afterwards the codec, extractor and track are all released, so an instance plays only
 * once.
 */
package engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes track 0 and plays it through a mono or stereo 16-bit AudioTrack. Playback runs to completion
 * inside the constructor, via prepare().
 */
public class StreamingAudioPlayer {

    public final MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat format;
    public ByteBuffer[] inputBuffers, outputBuffers;
    public MediaCodec.BufferInfo bufferInfo;
    public boolean inputEnded = false, outputEnded = false;
    public AudioTrack audioTrack;

    public StreamingAudioPlayer(File file) throws IOException {
        this(file.getAbsolutePath());
    }

    public StreamingAudioPlayer(AssetFileDescriptor afd) throws IOException {
        extractor = new MediaExtractor();
        long declaredLength = afd.getDeclaredLength();
        if (declaredLength<0) {
            extractor.setDataSource(afd.getFileDescriptor());
        } else {
            extractor.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    declaredLength);
        }
        prepare();
    }

    public StreamingAudioPlayer(String path) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        prepare();
    }

    public int getChannelCount() {
        // Reads the codec's output format, which can differ from the extractor's track format.
        return this.codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getSampleRate() {
        return this.codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public boolean isInputEnded() {
        return inputEnded;
    }

    public int feedInput() {
        // A timeout of -1 waits with no limit for a free input buffer.
        int inIndex = this.codec.dequeueInputBuffer(-1);
        if (inIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inIndex];
            int sampleSize = this.extractor.readSampleData(buffer, 0);
            // Returns 1 at end of input after queuing an end-of-stream buffer, and prepare's loop
            // stops feeding after that.
            if (sampleSize < 0) {
                System.out.println("Saw input end of stream!");
                this.codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                this.inputEnded = true;
                return 1;
            } else {
                long presentationTimeUs = this.extractor.getSampleTime();
                this.codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, inputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                this.extractor.advance();
            }
        }
        return 0;
    }

    public boolean isOutputEnded() {
        return outputEnded;
    }

    public short[] drainOutput() {
        // Returns at once when no output is ready, so the caller can feed more input.
        int outIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 0);
        if (outIndex >= 0) {
            ByteBuffer buffer = this.outputBuffers[outIndex];
            // Copies bufferInfo.size bytes into a new array; clear() resets the buffer's position
            // and limit before it goes back to the codec.
            byte[] chunk = new byte[this.bufferInfo.size];
            buffer.get(chunk);
            buffer.clear();
            if (chunk.length > 0) {
                System.out.println("LOADED CHUNK OF " + chunk.length);
                // In MODE_STREAM this write waits until the track has room, so decoding is held to
                // playback speed.
                this.audioTrack.write(chunk, 0, chunk.length);
            }
            this.codec.releaseOutputBuffer(outIndex, false);
            if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                this.outputEnded = true;
            }
        } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            this.outputBuffers = this.codec.getOutputBuffers();
        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = this.codec.getOutputFormat();
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            System.out.println("INFO_OUTPUT_FORMAT_CHANGED " + sampleRate);
            // Only the playback rate follows a format change; the channel layout stays as it was
            // set in prepare.
            this.audioTrack.setPlaybackRate(sampleRate);
        }
        // The PCM goes to the track rather than to the caller, so the result is always null.
        return null;
    }

    public final void prepare() {

        // Assumes track 0 is audio; its MIME type and sample rate set up both the codec and the
        // track.
        this.format = this.extractor.getTrackFormat(0);
        String mime = this.format.getString(MediaFormat.KEY_MIME);
        int sampleRate = this.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        try {
            this.codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            throw new IllegalStateException("No decoder for " + mime, e);
        }
        this.codec.configure(this.format, null, null, 0);
        this.codec.start();

        this.inputBuffers = codec.getInputBuffers();
        this.outputBuffers = codec.getOutputBuffers();

        // The track must be selected before the first readSampleData call in the loop below.
        this.extractor.selectTrack(0);

        // Uses the minimum buffer size for the track's channel layout, 16-bit, at the track's
        // sample rate as the AudioTrack buffer.
        int channelConfig = this.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minByteBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        // The track is built with the track format's sample rate; drainOutput may change the rate
        // later.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                minByteBufferSize, AudioTrack.MODE_STREAM);

        this.bufferInfo = new MediaCodec.BufferInfo();

        // The track is started before any data is written, so sound begins as soon as its buffer
        // fills.
        this.audioTrack.play();

        // Feeds one input while any remains and polls output once per pass, until the
        // end-of-stream output flag is seen.
        while (true) {
            if (!inputEnded) feedInput();
            drainOutput();
            if (outputEnded) break;
        }

        // Decoding is done: the codec and extractor go, and the track, once stopped, plays out
        // what was written before it is released.
        this.codec.stop();
        this.codec.release();
        this.extractor.release();
        this.audioTrack.stop();
        this.audioTrack.release();

        System.out.println("FINISHED LOAD");
    }
}
