package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import inspector.Inspectable;

public class EnvironmentalReverb extends AudioEffect {


    public static final String TYPE = "EnvironmentalReverb";

    @Inspectable
    public float diffusion = 0.5f;

    @Inspectable
    public float density = 0.5f;

    @Inspectable
    public float reverbDelay = 0.5f;

    public EnvironmentalReverb() {
        super(TYPE);
    }


    /**
     * Transient, so it is not serialised. The reverb is rebuilt on the next attach after loading.
     */
    public transient PresetReverb presetReverb;

    /**
     * The platform effect leaves the player's audio session; the next attach makes a new one.
     */
    @Override
    public void release() {
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
    }


    @Override
    public String getDisplayName() {
        return TYPE;
    }

    @Override
    public void attach(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.attach(player, mediaPlayer, context);
        // Unlike the other effects, the reverb is created in attach rather than apply. It uses the
        // plate preset, acts on the player's audio session as an insert effect, and is created
        // only once per instance.
        if (presetReverb == null) {

            presetReverb = new PresetReverb(1, mediaPlayer.getAudioSessionId());
            presetReverb.setPreset(PresetReverb.PRESET_PLATE);

            presetReverb.setEnabled(true);
        }
    }

    @Override
    public void apply(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.apply(player, mediaPlayer, context);

    }

}
