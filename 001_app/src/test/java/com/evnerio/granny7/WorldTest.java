/*
 * Runs a launched CompiledPlayer under Robolectric frame by frame and checks the world it loads.
 * It covers the order of component callbacks, how a child's transform composes with its parent's,
 * tag and layer references found by guid, cloning and instantiation, destruction at the end of a
 * frame, and world switching and quitting. Every test starts from play(), which clears the static
 * current world and the recorded calls before launching, so nothing from one test leaks into the
 * next. Device.frames advances whole frames, and Recorder.calls collects the callback names the
 * world's scripts log; several tests compare that list exactly and in order.
 */
package com.evnerio.granny7;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import JAVARuntime.GameController;
import JAVARuntime.ObjectFile;
import JAVARuntime.WorldController;
import JAVARuntime.WorldFile;
import app.scene2.EngineState;
import app.text.Guid;
import com.evnerio.granny7.Engines.Engine.ComponentUtils.TagReference;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WorldTest {
    CompiledPlayer player;

    @Before
    public void play() {
        // Clearing the static world and the recorded calls first means the world read afterwards
        // is the one this launch loads. It also keeps callbacks from earlier tests out of the
        // exact lists compared below.
        EngineState.currentWorld = null;
        Recorder.calls.clear();
        player = (CompiledPlayer) Device.launch();
        // Tests read EngineState.currentWorld straight after this method, so this launch and
        // surface pair is what leaves a.world loaded.
        Device.surface(player, 640, 480);
    }

    @Test
    public void startWorldRunsItsComponentsInEngineOrder() {
        World world = EngineState.currentWorld;
        assertEquals("a.world", world.fileName);
        assertEquals(List.of("Player", "Sleeper"), List.of(world.objects.get(0).name, world.objects.get(1).name));
        Device.frames(player, 2);
        // In frame one, Player and its child Hand each start before their first update. Sleeper
        // only reports disabled in each update pass, and late updates come after every update.
        // Frame two repeats the pattern without the starts.
        assertEquals(List.of(
                "player.start", "player.update", "hand.start", "hand.update", "sleeper.disabled", "player.late", "hand.late",
                "player.update", "hand.update", "sleeper.disabled", "player.late", "hand.late"), Recorder.calls);
    }

    @Test
    public void childTransformComposesWithItsParent() {
        GameObject parent = EngineState.currentWorld.objects.get(0), hand = parent.getChild(0);
        assertSame(parent, hand.getParent());
        hand.transform.setPosition(new Vector3(1, 0, 0));
        parent.transform.getRotation().setFromEuler(0, 0, 90);
        parent.transform.setScale(new Vector3(2, 2, 2));
        // Scaling by 2 turns the local offset (1,0,0) into (2,0,0), and the 90° turn about Z makes
        // it (0,2,0). Adding the parent's own position gives the expected (1,4,3), which puts the
        // parent at (1,2,3).
        Vector3 global = hand.transform.getGlobalPosition();
        assertEquals(1, global.getX(), 1e-5);
        assertEquals(4, global.getY(), 1e-5);
        assertEquals(3, global.getZ(), 1e-5);
        assertEquals(2, hand.transform.getGlobalScale().getX(), 1e-6);
        // A 90° turn about Z has a quaternion Z of sin 45°, about 0.7071, and the child inherits
        // it unchanged.
        assertEquals(0.7071, hand.transform.getGlobalRotation().getZ(), 1e-3);
        parent.transform.setPosition(new Vector3(0, 0, 0));
        // With the parent moved to the origin, the Z of 3 that came only from the parent's
        // position drops to 0.
        assertEquals(0, hand.transform.getGlobalPosition().getZ(), 1e-5);
    }

    @Test
    public void tagsListTheirObjectsAndReferencesResolveByGuid() {
        World world = EngineState.currentWorld;
        GameObject sleeper = world.objects.get(1);
        assertEquals(List.of(sleeper), world.getTags().getTagByName("Enemy").gameObjects);
        TagReference reference = new TagReference(new Guid("t-enemy"));
        // The reference looks nothing up when it is built; the first name check resolves the guid
        // and fills cachedTag.
        assertNull(reference.cachedTag);
        assertTrue(reference.hasTagNamed("Enemy"));
        assertSame(world.getTags().getTagByName("Enemy"), reference.cachedTag);
        // A guid that matches no tag resolves to null instead of throwing.
        assertNull(new TagReference(new Guid("t-none")).getTag());
        assertSame(sleeper, JavaComponent.find("sleeper"));

        com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer walls = new com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer();
        walls.guid = new Guid("l-walls");
        world.physicsSettings.layers.add(walls);
        ExposableLayerReference layerReference = new ExposableLayerReference(new Guid("l-walls"));
        // The layer is added to the physics settings after loading, and the reference still finds
        // it, because the lookup happens on getLayer and not at construction.
        assertNull(layerReference.cachedLayer);
        assertSame(walls, layerReference.getLayer());
    }

    @Test
    public void cloneAndInstantiateMakeNewObjects() {
        GameObject player = EngineState.currentWorld.objects.get(0);
        GameObject copy = player.clone();
        assertEquals("Hand", copy.getChild(0).name);
        assertSame(copy, copy.getChild(0).getParent());
        // A clone and its children get new guids, while names and parent links are rebuilt inside
        // the copy.
        assertFalse(copy.identity.guid.equalsGuid(player.identity.guid));
        assertFalse(copy.getChild(0).identity.guid.equalsGuid(player.getChild(0).identity.guid));
        copy.transform.getPosition().setX(9);
        // Moving the copy leaves the original at its loaded X of 1, so the clone owns its own
        // transform.
        assertEquals(1, player.transform.getPosition().getX(), 0);

        // Instantiating through the script-side self of Hand puts the new object in the world's
        // list, gives it and its child global coordinates of 3, and registers it under the Enemy
        // tag.
        JAVARuntime.SpatialObject crate = player.getChild(0).getSelf().instantiate(new ObjectFile("compiled/Objects/crate.object"));
        assertTrue(EngineState.currentWorld.objects.contains(crate.instance));
        assertEquals(3, crate.getGlobalPosition().getZ(), 1e-6);
        assertEquals(3, crate.getChildAt(0).getGlobalPosition().getY(), 1e-6);
        assertTrue(EngineState.currentWorld.getTags().getTagByName("Enemy").containsGameObject(crate.instance));
    }

    @Test
    public void destroyedObjectLeavesAtTheEndOfTheFrame() {
        // One frame runs first so that Hand has started; that is why its stop callback is expected
        // later.
        Device.frames(player, 1);
        Recorder.calls.clear();
        GameObject parent = EngineState.currentWorld.objects.get(0);
        parent.getChild(0).destroy();
        // destroy only marks the object, so Hand stays a child until the next frame ends.
        assertEquals(1, parent.getChildCount());
        Device.frames(player, 1);
        assertEquals(0, parent.getChildCount());
        // containsAll is used here because other scripts log during the same frame.
        assertTrue(Recorder.calls.containsAll(List.of("hand.stop", "hand.destroy")));
    }

    @Test
    public void scriptsLoadAnotherWorldAndQuitTheGame() {
        Device.frames(player, 1);
        WorldController.loadWorld(new WorldFile("compiled/b.world"));
        // loadWorld only queues the switch; the current world changes on the next frame.
        assertEquals("a.world", EngineState.currentWorld.fileName);
        Recorder.calls.clear();
        Device.frames(player, 1);
        assertEquals("b.world", EngineState.currentWorld.fileName);
        // The old world's objects stop and are destroyed in order; Sleeper, which never started,
        // is only destroyed. The new world's Door then starts, updates and late-updates within the
        // same frame.
        assertEquals(List.of("player.stop", "player.destroy", "hand.stop", "hand.destroy", "sleeper.destroy",
                "door.start", "door.update", "door.late"), Recorder.calls);
        try {
            // An empty path is rejected at once with IllegalArgumentException.
            WorldController.loadWorld(new WorldFile(""));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        GameController.quit();
        Device.frames(player, 1);
        assertNull(EngineState.currentWorld);
        // quit clears the world on the next frame, but the activity reports finishing only after
        // the main looper has run its pending messages.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
