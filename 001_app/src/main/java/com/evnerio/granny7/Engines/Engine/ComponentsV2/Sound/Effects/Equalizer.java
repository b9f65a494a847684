/*
 * Drives a platform equalizer on a MediaPlayer's audio session from per-band values kept in bands.
 * The first apply creates and enables the platform equalizer. Every apply reads the device's band
 * count, grows bands to fit, and pushes each value through applyBandLevel. That method scales a
 * 0..1 value into the device's millibel range. release frees the platform equalizer so the next
 * apply creates a new one.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects;

import JAVARuntime.EqualizerEffect;

import android.content.Context;
import android.media.MediaPlayer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import inspector.Inspectable;
import math.MathUtil;

public class Equalizer extends AudioEffect {

    public static final String TYPE = "Equalizer";

    @Inspectable
    public float[] bands;
    /**
     * Band count last read from the device in apply. It is saved with the effect, but each apply
     * overwrites it.
     */
    public int numberOfBands;

    public Equalizer() {
        super(TYPE);
    }

    @Override
    public String getDisplayName() {
        return TYPE;
    }

    public transient android.media.audiofx.Equalizer equalizer;

    public transient android.media.audiofx.Equalizer secondEqualizer;

    /**
     * The platform effect leaves the player's audio session; the next apply makes a new one.
     */
    @Override
    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    @Override
    public void attach(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.attach(player, mediaPlayer, context);


    }

    public static boolean isAvailable() {
        return false;
    }

    @Override
    public void apply(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.apply(player, mediaPlayer, context);


        // Created on the first apply only, on the player's audio session, where it acts as an
        // insert effect.
        if (equalizer == null) {

            equalizer = new android.media.audiofx.Equalizer(1, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
        }

        if (equalizer != null) {

            numberOfBands = equalizer.getNumberOfBands();

            // A missing or too short array is replaced by zeros, which drops any stored values. A
            // longer array is kept, and the extra entries are ignored by the loop.
            if (bands == null || bands.length < numberOfBands) {
                bands = new float[numberOfBands];
            }

            for (int i = 0; i < numberOfBands; i++) {
                applyBandLevel(i, bands[i]);
            }
        }

    }

    /**
     * The value is multiplied by the top of the device range and clamped to the range. With a
     * range of -1500..1500, 0.5 gives 750, 0 gives 0, 1.2 gives 1500 and -2 gives -1500. This
     * needs equalizer to exist, so it only works after the first apply.
     */
    public final void applyBandLevel(int bandIndex, float value01) {
        short minLevel = equalizer.getBandLevelRange()[0];
        float maxLevel = equalizer.getBandLevelRange()[1];

        float level = MathUtil.clamp(minLevel, value01 * maxLevel, maxLevel);
        equalizer.setBandLevel((short) bandIndex, (short) level);
    }


    public EqualizerEffect runtimeEffect3;

    @Override
    public EqualizerEffect getRuntimeEffect() {
        if (runtimeEffect3 == null) {
            runtimeEffect3 = new EqualizerEffect(this);
        }
        return runtimeEffect3;
    }
}
