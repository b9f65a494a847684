package play;

import app.scene2.EngineState;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import core.Time;

/**
 * A running world for the gameplay tests: objects added at its top, frames of 1/60 s run as the
 * frame loop runs them (the world's update, its late update and the removal of destroyed objects).
 */
public class Frames {
    public final World world = new World();

    public Frames() {
        EngineState.currentWorld = world;
    }

    public GameObject add(String name, float x, float y, float z) {
        GameObject o = new GameObject(name);
        o.transform.position.set(x, y, z);
        world.objects.add(o);
        return o;
    }

    public void run(int count) {
        for (int i = 0; i < count; i++) {
            Time.delta = 1 / 60f;
            world.update();
        }
    }
}
