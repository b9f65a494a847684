package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import inspector.Inspectable;

public class Virtualizer extends AudioEffect {
    public static final String TYPE = "Virtualizer";

    @Inspectable
    public float strength = 0.5f;

    public Virtualizer() {
        super(TYPE);
    }

    @Override
    public String getDisplayName() {
        return TYPE;
    }

    public transient android.media.audiofx.Virtualizer virtualizer;

    /**
     * The platform effect leaves the player's audio session; the next apply makes a new one.
     */
    @Override
    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }


    @Override
    public void attach(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.attach(player, mediaPlayer, context);
    }

    @Override
    public void apply(SoundPlayer player, MediaPlayer mediaPlayer, Context context) {
        super.apply(player, mediaPlayer, context);

        // Created on the first apply only, on the player's audio session, where it acts as an
        // insert effect. Later calls only change the strength.
        if (virtualizer == null) {

            virtualizer = new android.media.audiofx.Virtualizer(1, mediaPlayer.getAudioSessionId());
            virtualizer.setEnabled(true);
        }

        // Maps strength 0..1 onto setStrength's 0..1000 scale. For example, 0.5 becomes 500. It is
        // skipped when strength is not supported.
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            virtualizer.setStrength((short) (strength * 1000));
        }

    }

}
