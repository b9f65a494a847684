package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.physics2.PhysicsSimulation;
import app.scene2.EngineState;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.linearmath.Transform;
import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import JAVARuntime.NpcUtil;
import core.AssetRoot;
import core.RenderStats;
import core.Time;
import input.InputHandler;

@RunWith(RobolectricTestRunner.class)
public class PhysicsScriptTest {
    /**
     * Gives the object's body a box, as a box collider would.
     */
    static void box(PhysicsController body, float hx, float hy, float hz) {
        Transform t = new Transform();
        t.setIdentity();
        body.getShape().addChildShape(t, new BoxShape(new Vector3f(hx, hy, hz)));
    }

    @Test
    public void npcWalksItsCharacterBodyToThePlayer() {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        RenderStats.simulation = new PhysicsSimulation();
        World world = AssetRoot.loadWorld("compiled/npc.world", player);
        GameObject ground = new GameObject("Ground");
        ground.transform.position.set(0, -0.5f, 0);
        ground.physics.setController(new Staticbody());
        box(ground.physics.getComponent(), 20, 0.5f, 20);
        world.objects.add(ground);
        GameObject npc = world.objects.get(0);
        NpcUtil.defineNpc(npc.getSelf());
        box(npc.physics.getComponent(), 0.4f, 0.5f, 0.4f);

        Device.frames(player, 60, 1 / 60f);
        float x = npc.transform.getPosition().getX(), z = npc.transform.getPosition().getZ();
        assertEquals("walked 2 units in a second", 2, Math.hypot(x, z), 0.2);
        assertEquals("toward the player", x, z, 0.05f);
        assertEquals("on the ground", 0.5f, npc.transform.getPosition().getY(), 0.05f);
        assertTrue(npc.getSelf().isColliding());
        // An array field of the world file: each entry an object by guid.
        assertEquals("Player", npc.getSelf().findComponent(JAVARuntime.Npc.class).getTagGet(0).getName());
    }

    /**
     * The player started on the world file, with a simulation of its own.
     */
    static CompiledPlayer play(String world) {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        Device.surface(player, 640, 480);
        RenderStats.simulation = new PhysicsSimulation();
        AssetRoot.loadWorld("compiled/" + world, player);
        return player;
    }

    @Test
    public void forceActsThroughTheWholeFrameAt30And60Fps() {
        CompiledPlayer player = play("phys-forces.world");
        Rigidbody crate = (Rigidbody) EngineState.currentWorld.objects.get(1).physics.getComponent();
        Device.frames(player, 5, 1 / 60f);
        for (float frame : new float[]{1 / 60f, 1 / 30f}) {
            // Frames a little longer than 1 / 60 s take two sub-steps at 60 fps, three at 30.
            float before = crate.getVelocity().getZ();
            Device.frames(player, 1, frame);
            float dt = Time.getDeltaTime();
            // The field hands over force 60 times the frame time; mass 1.
            assertEquals(60 * dt * dt, crate.getVelocity().getZ() - before, 1e-4f);
        }
    }

    @Test
    public void firstPersonPlayerStepsOnEachFloorsSound() {
        CompiledPlayer player = play("phys-steps.world");
        // The stick held forward, as the on-screen joystick sets it. A crate lies on a mesh pad
        // beside the floors: mesh contacts set the shape ids JBullet's other contacts keep.
        InputHandler.getAxis("joystick").setValue(new Vector2(0, 1));
        Device.frames(player, 200, 1 / 60f);
        InputHandler.axes.clear();
        List<String> steps = new ArrayList<>();
        for (GameObject o : EngineState.currentWorld.objects) {
            if (o.name.equals("Footstep")) steps.add(((SoundPlayer) o.getComponent(0)).file);
        }
        assertEquals("Sounds/concrete.ogg", steps.get(0));
        assertEquals("Sounds/wood.ogg", steps.get(steps.size() - 1));
        assertTrue(ShadowLog.getLogsForTag("JavaComponent").isEmpty());
    }

    @Test
    public void scaledSphereRestsOnItsScaledRadius() {
        CompiledPlayer player = play("phys-sphere.world");
        Device.frames(player, 180, 1 / 60f);
        // Scale 2 doubles the unit collider's radius of sqrt(3) / 4 * 1.15; the ground's top is at 0.5.
        float y = EngineState.currentWorld.objects.get(1).transform.getPosition().getY();
        assertEquals(0.5f + 2 * (float) Math.sqrt(3) / 4 * 1.15f, y, 0.05f);
    }

    @Test
    public void chaseWorldRuns600FramesWhileTheyChaseAndItsCrateIsDestroyed() {
        CompiledPlayer player = play("phys-chase.world");
        World world = EngineState.currentWorld;
        GameObject npc = world.objects.get(2), enemy = world.objects.get(3);
        // The crate on the ground destroys itself after a second; its body leaves the world after
        // its collider has taken its shape out.
        Device.frames(player, 600, 1 / 60f);
        assertFalse(world.objects.stream().anyMatch(o -> o.name.equals("Crate")));
        assertEquals("the npc reached the player", 5, npc.transform.getPosition().getZ(), 0.2f);
        // The enemy, its label set, sees the player and chases it with no script error.
        assertEquals("the enemy reached the player", 5, enemy.transform.getPosition().getZ(), 0.2f);
        assertTrue(ShadowLog.getLogsForTag("JavaComponent").isEmpty());
    }
}
