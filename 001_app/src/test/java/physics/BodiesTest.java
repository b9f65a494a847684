/*
 * Builds objects with the package's Scene helper, steps frames and checks positions and
 * velocities. Bodies register in the shared simulation under core.RenderStats, which the last test
 * reads directly to count collision objects.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;

import org.junit.Test;

public class BodiesTest {
    @Test
    public void rigidbodyFallsAndRestsOnStaticBody() {
        Scene scene = new Scene();
        GameObject ground = scene.box("ground", 0, 0, 0, 5, 0.5f, 5, new Staticbody());
        ground.transform.transformType = Transform.TransformType.STATIC;
        GameObject crate = scene.box("crate", 0, 3, 0, 0.5f, 0.5f, 0.5f, new Rigidbody());

        scene.frames(20);
        float falling = crate.transform.getPosition().getY();
        assertTrue("falls under gravity", falling < 2.8f && falling > 1.0f);

        scene.frames(160);
        // The ground's top is at 0 + 0.5 and the crate's half height is 0.5, so resting puts its
        // centre at 1.0.
        assertEquals("rests on the ground's top", 1.0f, crate.transform.getPosition().getY(), 0.05f);
        assertEquals(0, ((Rigidbody) crate.physics.getComponent()).getVelocity().getY(), 0.05f);
    }

    @Test
    public void frozenAxisStaysPut() {
        Scene scene = new Scene();
        Rigidbody held = new Rigidbody();
        // With PY frozen, the crate must keep y = 3 to within 1e-4 while the unfrozen box beside
        // it falls below 2.5 in the same 30 frames.
        held.freeze.PY = true;
        GameObject crate = scene.box("crate", 0, 3, 0, 0.5f, 0.5f, 0.5f, held);
        GameObject free = scene.box("free", 4, 3, 0, 0.5f, 0.5f, 0.5f, new Rigidbody());

        scene.frames(30);
        assertEquals(3, crate.transform.getPosition().getY(), 1e-4f);
        assertTrue(free.transform.getPosition().getY() < 2.5f);
    }

    @Test
    public void replacedWorldsBodiesLeaveTheSimulation() {
        Scene scene = new Scene();
        scene.box("crate", 0, 3, 0, 0.5f, 0.5f, 0.5f, new Rigidbody());
        scene.frames(2);
        assertEquals(1, core.RenderStats.simulation.world.getNumCollisionObjects());

        // The world is released and a new one made current before its stepPhysics runs, so a count
        // of 0 shows the old crate's body left the shared simulation.
        scene.world.release();
        com.evnerio.granny7.Engines.Engine.World.World next = new com.evnerio.granny7.Engines.Engine.World.World();
        app.scene2.EngineState.currentWorld = next;
        next.stepPhysics();
        assertEquals(0, core.RenderStats.simulation.world.getNumCollisionObjects());
    }
}
