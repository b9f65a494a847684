/*
 * Builds a player object with a water child and attaches a footstep emitter to the player and a
 * water sound dictionary to the child, then takes one step in water. It checks that starting the
 * dictionary builds a silent cache of players under the water object. It also checks that the step
 * spawns a separate footstep object in the world, whose sound player plays the same clip with
 * pitch and volume scaled by the walking speed.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JAVARuntime.Component;
import JAVARuntime.FPSoundMaterialDictionary;
import JAVARuntime.FPSoundMaterialType;
import JAVARuntime.FPStepsEmitter;
import JAVARuntime.IFPPlayer;
import JAVARuntime.ObjectFile;
import JAVARuntime.SoundFile;
import core.AssetRoot;
import physics.Scene;

@RunWith(RobolectricTestRunner.class)
public class FootstepsTest {

    @Test
    public void stepInWaterSpawnsTheWaterSoundScaledBySpeed() {
        // The script API runs on the engine thread; here that is the test's thread.
        AssetRoot.engineThread = Thread.currentThread();
        Scene scene = new Scene();
        // The scene needs an Android context; Robolectric's application supplies it.
        scene.useContext(RuntimeEnvironment.getApplication());
        GameObject player = new GameObject("Player");
        GameObject water = new GameObject("Water");
        player.addChild(water);
        scene.world.objects.add(player);

        FPStepsEmitter steps = new FPStepsEmitter();
        steps.playerObject = new ObjectFile("compiled/Objects/footstep.object");
        player.getSelf().addComponent(steps);
        FPSoundMaterialDictionary splashes = new FPSoundMaterialDictionary();
        splashes.type = FPSoundMaterialType.WATER;
        splashes.sounds.add(new SoundFile("Sounds/splash.ogg"));
        water.getSelf().addComponent(splashes);

        // The dictionary registers with the emitter above it and lays out one silent player per clip.
        splashes.start();
        GameObject cache = water.getChild(0);
        assertEquals("WATER cache", cache.name);
        SoundPlayer silent = (SoundPlayer) cache.getChild(0).getComponent(0);
        assertEquals("Sounds/splash.ogg", silent.file);
        assertEquals(0f, silent.volume, 0f);

        // The world's object count is taken before the step so the one new object can be found at
        // that index afterwards.
        int before = scene.world.objects.size();
        steps.prepareImmediate();
        // The stub player always reports being on water, so the step picks the dictionary typed
        // WATER; its trigger hooks do nothing.
        steps.onWalk(2f, null, new IFPPlayer() {
            public boolean isOnWater() {
                return true;
            }

            public void addWaterTrigger(Component c) {
            }

            public void removeWaterTrigger(Component c) {
            }
        });

        // One footstep object spawned, playing the splash at pitch 0.9 + 0.05 * 2 and volume
        // 0.5 * (0.6 + 0.1 * 2).
        assertEquals(before + 1, scene.world.objects.size());
        GameObject step = scene.world.objects.get(before);
        SoundPlayer played = (SoundPlayer) step.getComponent(0);
        assertNotSame(silent, played);
        assertEquals("Sounds/splash.ogg", played.file);
        // With speed 2: pitch 0.9 + 0.1 = 1.0 and volume 0.5 * 0.8 = 0.4.
        assertEquals(1.0f, played.pitch, 1e-6f);
        assertEquals(0.4f, played.volume, 1e-6f);
    }
}
