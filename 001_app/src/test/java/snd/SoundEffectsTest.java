/*
 * Plays a world with two sound players that use the same asset and checks three things. The clip
 * is decoded once and shared, the speaker's media player is started, and the radio's equalizer
 * sets its band levels from a level range. The device side is faked with Robolectric: an extractor
 * track of four mono 16-bit samples at 8000 Hz, a pass-through decoder, and media info for the
 * player.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaFormat;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import core.AssetRoot;

import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {
    @Test
    public void playersShareOneCachedClipAndTheEqualizerApplies() {
        // The device's part: the asset decodes to four mono 16-bit samples, and its media player
        // plays what it is given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ByteBuffer pcm = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1000)
                .putShort((short) 2000).putShort((short) 3000).putShort((short) 4000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("asset"), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm.array());
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // Media info with a 500 ms duration and no preparation delay lets the shadow media player
        // prepare and start on the data it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new ShadowMediaPlayer.MediaInfo(500, 0));

        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        World world = AssetRoot.loadWorld("compiled/snd-cache.world", player);
        Device.frames(player, 1);
        SoundPlayer radio = (SoundPlayer) world.objects.get(0).getComponent(0);
        SoundPlayer speaker = (SoundPlayer) world.objects.get(1).getComponent(0);

        // Sounds/tone.wav, decoded once for both players, plays in each.
        assertSame(radio.clip.getBuffer(), speaker.clip.getBuffer());
        // Index 1 is the second sample, 2000, divided by 32768.
        assertEquals(2000 / 32768f, speaker.clip.getBuffer().get(1), 1e-7f);
        assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) extract(speaker.mediaPlayer)).getState());

        // The radio's equalizer applies, each frame: with a range of -1500..1500 mB the file's
        // band 1 at 0.5 gives 750 and the script's band 2 at 1 gives 1500.
        Equalizer equalizer = (Equalizer) radio.effects.get(0);
        // The equalizer's level range is set directly through its parameter call: a native-order
        // int naming the parameter, then two shorts for minimum and maximum.
        equalizer.equalizer.setParameter(
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(android.media.audiofx.Equalizer.PARAM_LEVEL_RANGE).array(),
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        // A further frame is needed so the equalizer applies its levels again against the new
        // range; band 0 is expected to stay at 0.
        Device.frames(player, 1);
        assertEquals(0, equalizer.equalizer.getBandLevel((short) 0));
        assertEquals(750, equalizer.equalizer.getBandLevel((short) 1));
        assertEquals(1500, equalizer.equalizer.getBandLevel((short) 2));
    }
}
