/*
 * Holds a V1 animation player's entry list and converts it to the current AnimationPlayer.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV1;

import com.evnerio.granny7.Engines.Engine.Animation.AnimationEntry;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;

import java.io.Serializable;
import java.util.List;

import inspector.Inspectable;

public @Deprecated class V1LoaderAnimationPlayer implements Serializable {

    public @Deprecated V1LoaderAnimationPlayer() {
    }

    /**
     * Passes entriesList as it stands, even when null. selectedAnimation is not passed on.
     */
    public AnimationPlayer toAnimationPlayer() {
        return new AnimationPlayer(entriesList);
    }

    /**
     * No method here assigns this private list, so it is null unless it was filled by
     * deserialization.
     */
    @Inspectable private List<AnimationEntry> entriesList;
    @Inspectable public int selectedAnimation = 0;
}
