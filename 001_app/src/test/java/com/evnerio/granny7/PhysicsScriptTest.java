package com.evnerio.granny7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.physics2.PhysicsSimulation;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.linearmath.Transform;
import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.vecmath.Vector3f;

import JAVARuntime.NpcUtil;
import core.AssetRoot;
import core.RenderStats;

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
}
