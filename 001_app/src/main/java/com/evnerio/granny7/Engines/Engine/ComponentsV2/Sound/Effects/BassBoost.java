package com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.Effects;

import JAVARuntime.BassBoostEffect;

import android.content.Context;
import android.media.MediaPlayer;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import inspector.Inspectable;

public class BassBoost extends AudioEffect {
    public static final String TYPE = "BassBoost";

    @Inspectable
    public float strength = 0.5f;


    public BassBoost() {
        super(TYPE);
    }

    /**
     * Transient, so Gson skips it. After deserialising, the platform effect is rebuilt on the next
     * apply.
     */
    public transient android.media.audiofx.BassBoost bassBoost;

    /**
     * The platform effect leaves the player's audio session; the next apply makes a new one.
     */
    @Override
    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    @Override
    public String getDisplayName() {
        return TYPE;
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

        // The platform effect is created on the first apply only. It is bound to the player's
        // audio session, where it acts on that player's sound as an insert effect. Later calls
        // only update the strength.
        if (bassBoost == null) {

            bassBoost = new android.media.audiofx.BassBoost(1, mediaPlayer.getAudioSessionId());

            bassBoost.setEnabled(true);
        }

        if (bassBoost != null && bassBoost.getStrengthSupported()) {
            // Maps strength 0..1 onto setStrength's 0..1000 scale. For example, 0.5 becomes 500.
            // It is skipped when the device reports no strength support.
            bassBoost.setStrength((short) (strength * 1000));
        }
    }

    public BassBoostEffect runtimeEffect2;

    @Override
    public BassBoostEffect getRuntimeEffect() {
        if (runtimeEffect2 == null) {
            runtimeEffect2 = new BassBoostEffect(this);
        }
        return runtimeEffect2;
    }
}
