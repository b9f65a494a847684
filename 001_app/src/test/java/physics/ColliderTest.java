/*
 * Checks that Collider components give bodies their shape from the object's scale. Objects are
 * built with the package's Scene helper, stepped, and judged by the height where they come to
 * rest. This includes a clone added after frames have run and a collider on a child under a scaled
 * parent.
 */
package physics;

import static org.junit.Assert.assertEquals;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;

import org.junit.Test;

public class ColliderTest {
    @Test
    public void collidersGiveTheirBodiesTheirShapeAndScale() {
        Scene scene = new Scene();
        GameObject ground = scene.collided("ground", 0, 0, 0, 20, 1, 20, new Staticbody(), Collider.ShapeType.BoxCollider);
        ground.transform.transformType = Transform.TransformType.STATIC;
        GameObject crate = scene.collided("crate", -3, 3, 0, 1, 2, 1, new Rigidbody(), Collider.ShapeType.BoxCollider);
        GameObject ball = scene.collided("ball", 3, 3, 0, 1, 1, 1, new Rigidbody(), Collider.ShapeType.SphereCollider);

        scene.frames(240);
        // Scaled 20, 1, 20, the ground's box has its top at 0.5. The crate, scaled 2 high, rests
        // with its centre 1 above that, at 1.5.
        assertEquals("a 2-high box rests on the ground's top", 1.5f, crate.transform.getPosition().getY(), 0.06f);
        // A unit scale gives a sphere of radius sqrt(3) / 4 * 1.15.
        assertEquals(0.5f + (float) Math.sqrt(3) / 4 * 1.15f, ball.transform.getPosition().getY(), 0.06f);
    }

    @Test
    public void aCloneCarriesItsBodyAndColliderSettings() {
        Scene scene = new Scene();
        GameObject ground = scene.collided("ground", 0, 0, 0, 20, 1, 20, new Staticbody(), Collider.ShapeType.BoxCollider);
        ground.transform.transformType = Transform.TransformType.STATIC;
        GameObject crate = scene.collided("crate", -3, 3, 0, 1, 2, 1, new Rigidbody(), Collider.ShapeType.BoxCollider);
        scene.frames(10);

        // The clone is moved to x = 3 and added to the world after ten frames. Resting at 1.5
        // shows it carried the Rigidbody and the 2-high box collider.
        GameObject copy = crate.clone();
        copy.transform.position.set(3, 3, 0);
        scene.world.objects.add(copy);
        scene.frames(240);
        assertEquals(1.5f, copy.transform.getPosition().getY(), 0.06f);
    }

    @Test
    public void aChildsColliderTakesItsParentsTransformEvenWithNoneOfItsOwn() {
        Scene scene = new Scene();
        GameObject platform = new GameObject("platform");
        platform.transform.scale.set(20, 1, 20);
        scene.world.objects.add(platform);
        GameObject ground = new GameObject("ground");
        ground.physics.setController(new Staticbody());
        ground.addComponent(new Collider(Collider.ShapeType.BoxCollider));
        // The platform has the scale but no body or collider, and the ground child has no scale of
        // its own. The crate resting at 1.5 therefore means the child's collider took the
        // platform's 20, 1, 20.
        platform.addChild(ground);
        GameObject crate = scene.collided("crate", 3, 3, 0, 1, 2, 1, new Rigidbody(), Collider.ShapeType.BoxCollider);

        scene.frames(240);
        assertEquals("the box rests on the platform's scaled ground", 1.5f, crate.transform.getPosition().getY(), 0.06f);
    }
}
