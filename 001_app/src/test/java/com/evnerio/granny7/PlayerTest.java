/*
 * Checks how the CompiledPlayer activity hosts the engine. On launch it registers itself with
 * EngineHost as context, activity and surface owner, and pause and resume reach the static state
 * listeners as mode changes. Each frame runs work queued on RenderStats, and a back press becomes
 * an input key that reads pressed for one frame. The first frame gives the start world's camera a
 * framebuffer at the surface size and puts its image on the screen.
 */
package com.evnerio.granny7;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.assets.AssetPaths;
import app.render.Renderer;
import app.scene2.EngineState;
import app.gl30.GlFacade;
import engine.ScreenInfo;
import events.GameStateListener;
import host.EngineHost;
import input.InputHandler;
import render.RenderStats;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void playerHostsTheEngineAndItsSurface() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        // Engine code that asks EngineHost for a context or an activity gets this same player
        // instance.
        assertSame(player, EngineHost.getContext());
        assertSame(player, EngineHost.getActivity());
        assertEquals("com.evnerio.granny7", EngineHost.getAppPackage());
        assertEquals(EngineHost.Mode.InGame, EngineHost.getMode());
        assertSame(player.surfaceView, EngineHost.getGLSurfaceView2());
        assertNotNull(player.surfaceView.renderer);
        assertSame(player.findViewById(R.id.contentView), player.contentView);
    }

    @Test
    public void pauseAndResumeReachTheStateListeners() {
        List<EngineHost.Mode> told = new ArrayList<>();
        // The listener appends every mode it is told, in order; it is registered before the
        // activity is built, so the InGame sent during setup is recorded too.
        GameStateListener listener = told::add;
        CompiledPlayer.addListener(listener);
        AssetPaths.init();
        try {
            org.robolectric.android.controller.ActivityController<CompiledPlayer> c =
                    org.robolectric.Robolectric.buildActivity(CompiledPlayer.class).setup();
            c.pause();
            assertEquals(EngineHost.Mode.OutOfApp, EngineHost.getMode());
            c.resume();
            // Three notices for three transitions: InGame from setup, OutOfApp from pause, InGame
            // again from resume.
            assertEquals(List.of(EngineHost.Mode.InGame, EngineHost.Mode.OutOfApp, EngineHost.Mode.InGame), told);
        } finally {
            // addListener is called on the class, so the listener outlives this test; removing it
            // in finally keeps later tests' mode changes out of this list even when an assertion
            // fails.
            CompiledPlayer.removeListener(listener);
        }
    }

    @Test
    public void rendererDrivesTheCoreAndTheBackKeyLastsOneFrame() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        // The size handed to Device.surface becomes the engine's screen size.
        assertEquals(640, ScreenInfo.getWidth());
        assertEquals(480, ScreenInfo.getHeight());
        assertNotNull(GlFacade.delegate);

        int[] ran = new int[1];
        // Queued work does not run at once: it runs during the next frame and only once, so a
        // second frame leaves the count at 1.
        RenderStats.queue(() -> ran[0]++);
        assertEquals(0, ran[0]);
        Device.frames(player, 1);
        assertEquals(1, ran[0]);
        Device.frames(player, 1);
        assertEquals(1, ran[0]);

        // The back press does not finish the activity; it becomes the android_back key, which
        // reads pressed during the next frame only and clears on the frame after.
        player.onBackPressed();
        assertFalse(InputHandler.getKey("android_back").isPressed());
        Device.frames(player, 1);
        assertTrue(InputHandler.getKey("android_back").isPressed());
        Device.frames(player, 1);
        assertFalse(InputHandler.getKey("android_back").isPressed());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aFrameDrawsTheStartWorldsCameraThroughTheRenderer() {
        // With no current world, the launch loads the start world afresh instead of keeping one
        // left by an earlier test.
        EngineState.currentWorld = null;
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        Camera camera = EngineState.currentWorld.objects.get(2).findComponent(Component.ComponentKind.Camera);
        // The camera has no framebuffer until a frame runs; that frame creates one at the 640 by
        // 480 surface size.
        assertNull(camera.framebuffer);

        Device.frames(player, 1);
        assertTrue(Renderer.RenderLists.containsCamera(camera));
        assertTrue(camera.framebuffer.isValid());
        assertEquals(640, camera.framebuffer.getWidth());
        assertEquals(480, camera.framebuffer.getHeight());
        // renderCameras put the camera's image on the screen (a failed draw drops the quad).
        assertNotNull(camera.screenQuad);
        assertTrue(Renderer.RenderResources.getCurrentFramebuffer().isValid());
    }
}
