package com.evnerio.granny7;

import android.app.Activity;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: starts the program from its launcher on the compiled game in the
 * test assets, follows it into CompiledPlayer and runs -Dframes frames (60 by default), printing
 * what the program logs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Activity current = Device.launch();
        System.out.println("started " + current.getClass().getName());
        CompiledPlayer player = (CompiledPlayer) current;
        Device.surface(player, 1280, 720);
        app.scene2.EngineState.currentWorld.objects.forEach(o -> System.out.println("world " + app.scene2.EngineState.currentWorld.fileName + ": " + o.name));
        int frames = Integer.getInteger("frames", 60);
        Device.frames(player, frames);
        System.out.println("ran " + frames + " frames");
    }
}
