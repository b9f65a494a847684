/*
 * Converts a V1 sound listener to a current SoundListener.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundListener;

import java.io.Serializable;

import inspector.Inspectable;

public @Deprecated class V1LoaderSoundListener implements Serializable {
    /**
     * Returns a default SoundListener, and showGizmo is dropped.
     */
    public SoundListener toSoundListener() {
        return new SoundListener();
    }

    @Inspectable public boolean showGizmo;
}
