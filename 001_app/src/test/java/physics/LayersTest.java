/*
 * Checks that a layer's ignore list lets the physics step skip contact between bodies on those
 * layers while other pairs still collide. The helper builds a layer whose guid comes from its
 * name, so a body's ExposableLayerReference made from the same name points at it. The test drops a
 * ghost and a prop onto a floor, runs 120 frames of 1/60 s (two seconds), then checks where each
 * body ended up.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.Guid;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evnerio.granny7.Engines.Engine.Settings.Physics.Layer;

import org.junit.Test;

public class LayersTest {
    /**
     * Creates the guid from the name so that new Guid(name) elsewhere refers to this layer; each
     * string in ignored is added as it stands, and the tests pass other layers' names there.
     * RayTest reuses this helper.
     */
    static Layer layer(String name, String... ignored) {
        Layer layer = new Layer();
        layer.name = name;
        layer.guid = new Guid(name);
        for (String i : ignored) layer.ignored.add(i);
        return layer;
    }

    @Test
    public void layersSetNotToMeetPassThrough() {
        Scene scene = new Scene();
        // Only Floor names Ghosts; the assertions below expect that one-sided entry to keep the
        // pair apart.
        scene.world.physicsSettings.layers.add(layer("Floor", "Ghosts"));
        scene.world.physicsSettings.layers.add(layer("Ghosts"));
        scene.world.physicsSettings.layers.add(layer("Props"));

        Staticbody floor = new Staticbody();
        floor.layerReference = new ExposableLayerReference(new Guid("Floor"));
        // A half height of 0.5 at y = 0 puts the floor's top at y = 0.5.
        scene.box("floor", 0, 0, 0, 10, 0.5f, 10, floor);
        Rigidbody ghost = new Rigidbody();
        ghost.layerReference = new ExposableLayerReference(new Guid("Ghosts"));
        GameObject a = scene.box("ghost", -2, 2, 0, 0.5f, 0.5f, 0.5f, ghost);
        Rigidbody prop = new Rigidbody();
        prop.layerReference = new ExposableLayerReference(new Guid("Props"));
        GameObject b = scene.box("prop", 2, 2, 0, 0.5f, 0.5f, 0.5f, prop);

        scene.frames(120);
        // The ghost starts at y = 2, so ending below -2 means it passed the floor's top at 0.5 and
        // kept falling.
        assertTrue("the ghost falls through the floor", a.transform.getPosition().getY() < -2);
        // The prop's half height is 0.5; resting on the top at 0.5 puts its center at 0.5 + 0.5 =
        // 1.0.
        assertEquals("the prop lands on it", 1.0f, b.transform.getPosition().getY(), 0.05f);
    }
}
