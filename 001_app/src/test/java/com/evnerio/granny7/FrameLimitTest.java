/*
 * Launches the player, gives it a 640 by 480 surface, loads a world with a frame limit and times
 * five frames on the wall clock.
 */
package com.evnerio.granny7;

import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.AssetRoot;

@RunWith(RobolectricTestRunner.class)
public class FrameLimitTest {
    @Test
    public void theWorldsFrameLimitHoldsFrames() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        AssetRoot.loadWorld("compiled/frame-limit.world", player);
        Device.frames(player, 1);
        long start = System.nanoTime();
        Device.frames(player, 5);
        // Ten frames a second: five frames last about half a second.
        double seconds = (System.nanoTime() - start) / 1e9;
        // The bound sits below the expected half second, which leaves slack for timing jitter, yet
        // stays well above what unlimited frames would take.
        assertTrue("5 frames in " + seconds + " s", seconds > 0.3);
    }
}
