/*
 * Tests the launch chain up to the player. The launcher starts CompilledIntro and finishes when
 * its assets hold a compiled game, and with empty assets it finishes without starting anything.
 * The intro's video ending opens CompiledPlayer, while a video error opens CompilledIntroStatic,
 * which opens the player after a delay of more than 1400 and at most 1500 ms. Each step finishes
 * the activity it leaves.
 */
package com.evnerio.granny7;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Activities.CompiledPlayer.CompilledIntro;
import com.evnerio.granny7.Activities.CompiledPlayer.CompilledIntroStatic;
import com.evnerio.granny7.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.res.AssetManager;
import java.time.Duration;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensIntroOnlyWithCompiledGame() {
        // With no compiled game the launcher finishes and starts no other activity.
        MainActivity empty = Robolectric.buildActivity(NoGameLauncher.class).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(Shadows.shadowOf(empty).getNextStartedActivity());

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CompilledIntro.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /**
     * The launcher in an app whose assets hold no compiled game.
     */
    public static class NoGameLauncher extends MainActivity {
        /**
         * An empty AssetManager makes the launcher see assets with no compiled game.
         */
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void introVideoEndOpensPlayer() {
        CompilledIntro intro = Robolectric.buildActivity(CompilledIntro.class).setup().get();
        VideoView video = intro.findViewById(R.id.videoView);
        // The video is played from a resource URI built from the package name and a resource id,
        // not from a file path.
        assertEquals("android.resource://com.evnerio.granny7/2131558400", Shadows.shadowOf(video).getVideoURIString());
        // The id the intro plays names the raw video.
        assertEquals("raw/intro", intro.getResources().getResourceTypeName(2131558400) + "/" + intro.getResources().getResourceEntryName(2131558400));
        // Calling the completion listener by hand ends playback without a real video.
        Shadows.shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(CompiledPlayer.class.getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introVideoErrorShowsStaticSplashThenPlayer() {
        CompilledIntro intro = Robolectric.buildActivity(CompilledIntro.class).setup().get();
        VideoView video = intro.findViewById(R.id.videoView);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not go on to its completion listener.
        assertTrue(Shadows.shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals(CompilledIntroStatic.class.getName(), next.getComponent().getClassName());

        // The splash is built from the intent the intro sent, as the system would start it.
        Activity splash = Robolectric.buildActivity(CompilledIntroStatic.class, next).setup().get();
        // Nothing has started after 1400 ms, and 100 ms more brings the player, so the splash's
        // delay lies between those two times.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(CompiledPlayer.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
