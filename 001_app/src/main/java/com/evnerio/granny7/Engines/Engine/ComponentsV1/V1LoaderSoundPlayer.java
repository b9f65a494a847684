/*
 * Holds V1 sound player settings and copies them field by field into a current SoundPlayer. Only
 * the playback fields are copied, and the two gizmo flags are left out.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderSoundPlayer implements Serializable {

    public @Deprecated V1LoaderSoundPlayer() {
    }

    /**
     * Copies file, playOnStart, volume, diameter and loop. file may be null, and volume and
     * diameter default to 0.
     */
    public SoundPlayer toSoundPlayer() {
        SoundPlayer soundPlayer = new SoundPlayer();
        soundPlayer.file = file;
        soundPlayer.playOnStart = playOnStart;
        soundPlayer.volume = volume;
        soundPlayer.diameter = diameter;
        soundPlayer.loop = loop;
        return soundPlayer;
    }

    @Inspectable public String file;
    @Inspectable public boolean playOnStart;
    @Inspectable public float volume, diameter;
    /**
     * showGizmo and showDiameterGizmo are not copied by toSoundPlayer.
     */
    @Inspectable public boolean loop, showGizmo, showDiameterGizmo;
}
