package snd;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaPlayer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import JAVARuntime.EqualizerEffect;
import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {

    @Test
    public void scriptBandGainsReachThePlayersEqualizer() {
        // The script API runs on the engine thread; here that is the test's thread.
        AssetRoot.engineThread = Thread.currentThread();
        SoundPlayer player = new SoundPlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        Context context = RuntimeEnvironment.getApplication();
        Equalizer effect = new Equalizer();

        effect.apply(player, mediaPlayer, context);
        // The device's equalizer (Robolectric's) has five bands; the effect takes their count.
        assertEquals(5, effect.numberOfBands);
        assertEquals(5, effect.bands.length);

        // The device allows -1500..1500 mB per band.
        effect.equalizer.setParameter(
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(android.media.audiofx.Equalizer.PARAM_LEVEL_RANGE).array(),
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        EqualizerEffect script = effect.getRuntimeEffect();
        script.setBandGain(1, 0.5f);
        // A script gain is kept within 0..1.
        script.setBandGain(2, 3f);
        effect.apply(player, mediaPlayer, context);

        assertEquals(0, effect.equalizer.getBandLevel((short) 0));
        assertEquals(750, effect.equalizer.getBandLevel((short) 1));
        assertEquals(1500, effect.equalizer.getBandLevel((short) 2));
    }
}
