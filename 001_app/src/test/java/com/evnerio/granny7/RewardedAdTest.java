package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import JAVARuntime.AdProbe;
import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    @Test
    public void aScriptsRewardedAdFailsToLoadAsANoFill() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        AssetRoot.loadWorld("compiled/ad-rewarded.world", player);
        Device.frames(player, 2);
        // No ad service: the request ends in a load error, and nothing loads, shows or rewards.
        assertEquals("loading false, loaded false, load error true (No fill), shown false, rewarded false", AdProbe.seen);
    }
}
