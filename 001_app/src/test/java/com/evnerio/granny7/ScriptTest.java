/*
 * Plays scripts.world before each test and checks script behaviour: lifecycle calls and error
 * isolation, scripts that rotate and destroy objects, lookup of filter and shader scripts by name,
 * text file reading and writing, and a pause key that stops scaled time. Counter's static call
 * list and the time scale are reset first, because both outlive a test, and the exact counts below
 * depend on them.
 */
package com.evnerio.granny7;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import JAVARuntime.Counter;
import JAVARuntime.Input;
import app.scene2.EngineState;
import core.AssetRoot;
import input.InputHandler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
    CompiledPlayer player;
    World world;

    @Before
    public void play() {
        // The list is static; without clearing it, calls from earlier tests would break the exact
        // sizes and indexes checked below.
        Counter.calls.clear();
        // The pause test leaves scaled time at zero; resetting it here keeps later tests from
        // starting with stopped time.
        JAVARuntime.Time.setTimeScale(1);
        player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        world = AssetRoot.loadWorld("compiled/scripts.world", player);
    }

    /**
     * Searches top-level objects only and returns the first with that name, or null, which the
     * destroy test relies on.
     */
    GameObject object(String name) {
        for (GameObject o : world.objects) if (o.name.equals(name)) return o;
        return null;
    }

    @Test
    public void scriptsStartOnceRepeatEveryFrameAndOneFaultStopsNoOther() {
        // Three frames of 0.1 s give four calls: the first is the start entry, and the fourth,
        // after its seven-character "repeat " prefix, parses to the frame time 0.1.
        Device.frames(player, 3, 0.1f);
        assertEquals("start counted Menu true", Counter.calls.get(0));
        assertEquals(4, Counter.calls.size());
        assertEquals(0.1f, Float.parseFloat(Counter.calls.get(3).substring(7)), 1e-3);
        // Faulty's repeat error is logged under JavaComponent while Counter keeps recording, so
        // one script's fault stops no other.
        assertTrue(ShadowLog.getLogsForTag("JavaComponent").stream().anyMatch(l -> l.msg.contains("Faulty.repeat")));
        assertTrue(ShadowLog.getLogsForTag("Console").stream().anyMatch(l -> l.msg.equals("counted")));
    }

    @Test
    public void scriptsSpinAndDestroyTheirObjects() {
        core.Time.lastFrameNanos = 0;
        Device.frames(player, 1);
        // After one frame the pickup is still at identity rotation, w equal to 1.
        assertEquals(1, object("Pickup").transform.getRotation().getW(), 1e-6);
        // A 0.4 s frame turns the pickup to Euler angles (18, 18, 0), that is 18 / 0.4 = 45
        // degrees per second on two axes.
        Device.frames(player, 1, 0.4f);
        com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion turned = object("Pickup").transform.getRotation(),
                expected = new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion().setFromEuler(18, 18, 0);
        assertArrayEquals(new float[]{expected.x, expected.y, expected.z, expected.w}, new float[]{turned.x, turned.y, turned.z, turned.w}, 1e-3f);
        assertNotNull(object("Shell"));
        // The shell still exists after 0.4 s of play and is gone once a further 0.6 s has passed.
        Device.frames(player, 1, 0.6f);
        assertNull(object("Shell"));
    }

    @Test
    public void filterAndShaderScriptsAreFoundByName() {
        List<String> found = new ArrayList<>();
        // The callbacks run before these calls return, since found is checked right after without
        // any frame or wait.
        AssetRoot.scripts.instantiateScript("Sepia", new callbacks.FilterCallback() {
            public void onFilterReady(JAVARuntime.CameraFilter filter, Class<?> type) {
                found.add(type.getSimpleName());
            }

            public void onError(String message) {
                found.add(message);
            }
        });
        callbacks.MaterialCallback shaders = new callbacks.MaterialCallback() {
            public void onMaterial(JAVARuntime.MaterialShader shader, Class<?> type, String id) {
                found.add(id);
            }

            public void onError(String message) {
                found.add("no shader");
            }
        };
        // A known name returns true and passes the script's source path as the id; an unknown one
        // returns false and calls onError, which adds "no shader".
        assertTrue(AssetRoot.scripts.findShader("toon shading", shaders));
        assertFalse(AssetRoot.scripts.findShader("glass", shaders));
        // The order shows the filter callback first, then the toon shader's path, then the failed
        // lookup.
        assertEquals(List.of("Sepia", "Scripts/Toon.java", "no shader"), found);
        assertEquals("Color/Sepia", AssetRoot.scripts.getFilterItems().get(0).menuPath);
    }

    @Test
    public void scriptsReadAndWriteTextFiles() throws Exception {
        java.io.File file = new java.io.File(player.getFilesDir(), "notes.txt");
        // The non-ASCII character checks that writing and reading keep the same text encoding.
        JAVARuntime.FileLoader.exportTextToFile("héllo", file);
        assertEquals("héllo", JAVARuntime.FileLoader.loadTextFromFile(file));
        // A path starting with @@ASSET@@ is read from the app's assets rather than from disk.
        assertTrue(JAVARuntime.FileLoader.loadTextFromFile(new JAVARuntime.ProjectFile("@@ASSET@@compiled/b.world")).contains("Door"));
    }

    @Test
    public void pauseKeyStopsScaledTimeForOneFrameOfInput() {
        Device.frames(player, 1, 0.1f);
        assertFalse(object("Menu").enabled);
        // The hidden menu's child runs neither start nor repeat: the two calls are the counter's.
        assertEquals(2, Counter.calls.size());
        // Pressing the pause key for one frame shows the menu, hides Play and stops scaled time.
        InputHandler.setKeyState("pausar", true, true, false);
        Device.frames(player, 1, 0.1f);
        assertTrue(object("Menu").enabled);
        assertTrue("the hidden menu's child starts once shown", Counter.calls.contains("start resume Menu true"));
        assertFalse(object("Play").enabled);
        // In the frame it was set, the key reads pressed but not down.
        assertFalse(Input.getKey("pausar").isDown());
        assertTrue(Input.getKey("pausar").isPressed());
        Counter.calls.clear();
        Device.frames(player, 1, 0.1f);
        // With scaled time stopped, the counter's repeat records a frame time of 0.0.
        assertEquals("repeat 0.0", Counter.calls.get(0));

        // Setting the axis value directly is seen the same way through the scripts' Input API.
        InputHandler.getAxis("joystick").value.set(0.5f, -1);
        assertEquals(-1, Input.getAxis("joystick").getValue().getY(), 0);
    }
}
