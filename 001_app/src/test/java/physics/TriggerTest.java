/*
 * Checks an AreaTrigger's contact list as a ball falls through it, and that a ForceField moves
 * only bodies inside it. The Listener component on the trigger's object records contacts passed to
 * onCollisionStale, so the test sees the exit as well as the entry and stay. Each test builds its
 * boxes through Scene.box and runs frames of 1/60 s.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.physics3.CollisionInfo;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TriggerTest {
    /**
     * Records the contacts its object's body reports ended.
     */
    static class Listener extends Component {
        /**
         * Ended contacts, in the order they were reported.
         */
        final List<CollisionInfo> ended = new ArrayList<>();

        Listener() {
            super("Listener");
        }

        @Override
        public void onCollisionStale(CollisionInfo info) {
            ended.add(info);
        }
    }

    @Test
    public void triggerReportsEnterStayAndExit() {
        Scene scene = new Scene();
        AreaTrigger trigger = new AreaTrigger();
        // Half extents of 1 make a 2 x 2 x 2 zone whose top is at y = 1.
        GameObject zone = scene.box("zone", 0, 0, 0, 1, 1, 1, trigger);
        Listener listener = new Listener();
        zone.addComponent(listener);
        // With a half size of 0.2 at y = 2.5, the ball's bottom starts at 2.3, 1.3 above the
        // zone's top.
        GameObject ball = scene.box("ball", 0, 2.5f, 0, 0.2f, 0.2f, 0.2f, new Rigidbody());

        scene.frames(10);
        assertEquals("not yet inside", 0, trigger.getContactCount());

        int frames = 0;
        while (trigger.getContactCount() == 0 && frames++ < 60) scene.frames(1);
        CollisionInfo entered = trigger.getContact(0);
        assertSame(ball, entered.other);

        scene.frames(3);
        assertEquals(1, trigger.getContactCount());
        // While the ball stays inside, the trigger keeps the same CollisionInfo object rather than
        // making a new one each frame.
        assertSame("the same contact stays", entered, trigger.getContact(0));
        assertTrue("the trigger does not stop the ball", ball.transform.getPosition().getY() < 1.5f);

        scene.frames(60);
        // A second later the ball has left: the list is empty, and the listener got exactly one
        // ended contact, for the ball.
        assertEquals(0, trigger.getContactCount());
        assertEquals(1, listener.ended.size());
        assertSame(ball, listener.ended.get(0).other);
    }

    @Test
    public void forceFieldPushesBodiesInside() {
        Scene scene = new Scene();
        // Strength 20, adding velocity along the field's forward axis, which the assertion below
        // reads as +z.
        ForceField field = new ForceField(20, ForceField.ForceType.AddVelocity, ForceField.Direction.Forward);
        scene.box("field", 0, 0, 0, 2, 2, 2, field);
        Rigidbody inside = new Rigidbody();
        inside.useGravity = false;
        // The crate sits at the field's center with gravity off, so only the field can move it.
        GameObject crate = scene.box("crate", 0, 0, 0, 0.3f, 0.3f, 0.3f, inside);
        Rigidbody outside = new Rigidbody();
        outside.useGravity = false;
        // At x = 10 this body is outside the field, whose half extent is 2.
        GameObject far = scene.box("far", 10, 0, 0, 0.3f, 0.3f, 0.3f, outside);

        scene.frames(20);
        assertTrue("pushed along the field's forward", crate.transform.getPosition().getZ() > 0.2f);
        assertEquals(0, far.transform.getPosition().getZ(), 1e-4f);
    }
}
