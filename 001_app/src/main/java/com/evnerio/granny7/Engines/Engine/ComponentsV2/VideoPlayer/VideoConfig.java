/*
 * Plain data holder for a video's two pairs of dimensions and its sound mode, with each field
 * marked @Inspectable.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.VideoPlayer;

import inspector.Inspectable;

public class VideoConfig
{
    @Inspectable
    public int originalWidth;
    @Inspectable
    public int originalHeight;
    @Inspectable
    public int width;
    @Inspectable
    public int height;

    /**
     * Defaults to SOUND_PLAYER; the setter stores whatever it is given, null included.
     */
    @Inspectable
    public SoundMode soundMode = SoundMode.SOUND_PLAYER;

    public SoundMode getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(SoundMode soundMode) {
        this.soundMode = soundMode;
    }

    public enum SoundMode {
        DIRECT_2D,
        SOUND_PLAYER
    }
}
