/*
 * Decodes a small stereo 16-bit PCM file through Robolectric's shadow extractor and a pass-through
 * decoder, and checks both the cached clip path and the script decoding API. Each test gets the
 * same file from the @Before setup. Decoded audio comes back as mono floats from the left channel,
 * each sample divided by 32768. The cache test also checks that two loads share a buffer and that
 * destroying both clips and then collecting garbage drops the cache entry.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import JAVARuntime.SoundData;
import JAVARuntime.SoundDecoder;
import JAVARuntime.SoundEmitter;
import app.sound.SoundCache;
import audio.sound.SoundClip;
import core.AssetRoot;

/**
 * Decoding goes through the device's extractor and decoder (Robolectric's): the file holds four
 * stereo frames of 16-bit PCM, which a pass-through decoder hands back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundDecodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File file;

    @Before
    public void stereoFile() throws Exception {
        file = folder.newFile("splash.raw");
        // Four frames of two 2-byte channels take 16 bytes, little-endian as 16-bit PCM is stored.
        ByteBuffer pcm = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // Left channel 1000, 2000, 3000, 4000; right channel -1.
        for (int i = 1; i <= 4; i++) pcm.putShort((short) (1000 * i)).putShort((short) -1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/raw", 22050, 2), pcm.array());
        // The decoder copies each input buffer to its output, so the decoded bytes equal the
        // file's.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
    }

    @Test
    public void cachedClipsShareOneDecodedBuffer() throws Exception {
        SoundClip first = SoundCache.loadFile(file);
        SoundClip second = SoundCache.loadFile(file);

        assertSame(first.getBuffer(), second.getBuffer());
        // Mono: the left channel only, scaled to -1..1.
        assertEquals(4, second.getVertexCount());
        assertEquals(1, second.getStride());
        // Index 1 is the second frame's left sample: 2000 / 32768 ≈ 0.061.
        assertEquals(2000 / 32768f, second.getBuffer().get(1), 1e-7f);

        first.destroy();
        second.destroy();
        // With both clips destroyed first, collection is expected to remove the file's entry.
        SoundCache.collectGarbage();
        assertNull(SoundCache.findEntry(file.getAbsolutePath()));
    }

    @Test
    public void scriptDecodesAndStreamsAFile() throws Exception {
        // The script API runs on the engine thread; here that is the test's thread.
        AssetRoot.engineThread = Thread.currentThread();
        // decodeFile keeps the 22050 Hz rate from the track format and yields four mono samples.
        SoundData data = SoundDecoder.decodeFile(file);
        assertEquals(22050, data.sampleRate);
        assertEquals(4, data.dataBuffer.buffer.size());
        assertEquals(3000 / 32768f, data.dataBuffer.buffer.get(2), 1e-7f);

        SoundEmitter emitter = SoundDecoder.streamDecodeFile(file);
        assertEquals(4, emitter.instance.getVertexCount());
        assertEquals(4000 / 32768f, emitter.instance.getBuffer().get(3), 1e-7f);
    }
}
