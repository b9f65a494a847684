/*
 * Checks two raycast paths against static box colliders: Laser traces from the scripting runtime,
 * and a RayQuery handed to Raycaster with a layer set. Each test builds boxes through
 * Scene.collided, runs a few frames before casting, then casts straight down from y = 10 and
 * checks which object is hit first.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import JAVARuntime.Laser;
import JAVARuntime.LaserHit;
import JAVARuntime.Vector3;

import app.raycast.Raycaster;
import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;

import org.junit.Test;

import core.RenderStats;
import raycast.RayQuery;
import raycast.VoxelHit;

public class RayTest {
    @Test
    public void laserHitsTheFirstColliderOnItsLine() {
        Scene scene = new Scene();
        // The assertions below treat the collider as a unit box scaled by the object: the shelf's
        // y scale of 0.5 gives a half height of 0.25, so its top is at 3 + 0.25 = 3.25, and the
        // floor's top is at 0.5.
        GameObject floor = scene.collided("floor", 0, 0, 0, 10, 1, 10, new Staticbody(), Collider.ShapeType.BoxCollider);
        GameObject shelf = scene.collided("shelf", 0, 3, 0, 2, 0.5f, 2, new Staticbody(), Collider.ShapeType.BoxCollider);
        // Frames run before tracing, so the world's update and physics step have processed the new
        // objects.
        scene.frames(3);

        LaserHit hit = new Laser().trace(new Vector3(0, 10, 0), new Vector3(0, -1, 0), 20);
        assertSame(shelf.getSelf(), hit.getObject());
        // From y = 10 down to the shelf's top at 3.25: 10 - 3.25 = 6.75.
        assertEquals(6.75f, hit.instance.distance, 0.02f);
        assertEquals(3.25f, hit.instance.point.getY(), 0.02f);
        // A downward ray striking a top face reports a normal pointing straight up.
        assertEquals(1f, hit.instance.normal.getY(), 1e-3f);

        // At x = 4 the ray misses the shelf, which spans -1 to 1, but stays inside the floor,
        // which spans -5 to 5.
        hit = new Laser().trace(new Vector3(4, 10, 0), new Vector3(0, -1, 0), 20);
        assertSame("beside the shelf it meets the floor", floor.getSelf(), hit.getObject());
        // A length of 5 from y = 10 ends at y = 5, above the floor's top at 0.5, so trace returns
        // null.
        assertNull("too short to reach", new Laser().trace(new Vector3(4, 10, 0), new Vector3(0, -1, 0), 5));
    }

    @Test
    public void rayPassesThroughALayerItIgnores() {
        Scene scene = new Scene();
        // Glass lists Light as ignored.
        scene.world.physicsSettings.layers.add(LayersTest.layer("Glass", "Light"));
        Layer light = LayersTest.layer("Light");
        scene.world.physicsSettings.layers.add(light);
        Staticbody glass = new Staticbody();
        glass.layerReference = new ExposableLayerReference(new Guid("Glass"));
        scene.collided("glass", 0, 3, 0, 4, 0.2f, 4, glass, Collider.ShapeType.BoxCollider);
        GameObject floor = scene.collided("floor", 0, 0, 0, 10, 1, 10, new Staticbody(), Collider.ShapeType.BoxCollider);
        scene.frames(3);

        RayQuery ray = new RayQuery(new com.evnerio.granny7.Engines.Engine.Vector.Vector3(0, 10, 0),
                new com.evnerio.granny7.Engines.Engine.Vector.Vector3(0, -1, 0), 20);
        // The ray carries the Light layer, so the glass at y = 3, whose layer ignores Light, is
        // passed over and the floor is the first hit.
        ray.layer = light;
        // Raycaster queries the simulation the Scene constructor stored in RenderStats.simulation.
        VoxelHit hit = Raycaster.raycast(ray, RenderStats.simulation);
        // VoxelHit holds the GameObject itself, while LaserHit is compared through getSelf above.
        assertSame(floor, hit.hitObject);
    }
}
