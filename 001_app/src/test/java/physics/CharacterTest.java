/*
 * Drives a Characterbody forward across a static ground into a static wall, then checks how far it
 * got, that it is grounded, and where it stops.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;

import org.junit.Test;

public class CharacterTest {
    @Test
    public void walksForwardAndStopsAtWall() {
        Scene scene = new Scene();
        scene.box("ground", 0, -0.5f, 0, 20, 0.5f, 20, new Staticbody());
        scene.box("wall", 0, 1, 5, 5, 1, 0.5f, new Staticbody());
        Characterbody body = new Characterbody();
        GameObject player = scene.box("player", 0, 0.5f, 0, 0.4f, 0.5f, 0.4f, body);
        body.setForwardSpeed(3);

        scene.frames(30);
        assertEquals("half a second at 3 units per second", 1.5f, player.transform.getPosition().getZ(), 0.2f);
        assertTrue(body.isGrounded());

        scene.frames(120);
        // The wall is centred at z = 5 with half depth 0.5, so its near face is at 4.5. The
        // player's half depth of 0.4 leaves its centre at 4.1.
        assertEquals("stopped by the wall's near face", 4.1f, player.transform.getPosition().getZ(), 0.1f);
    }
}
