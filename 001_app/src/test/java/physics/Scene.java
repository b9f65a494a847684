package physics;

import app.physics2.PhysicsSimulation;
import app.scene2.EngineState;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.Transform;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evnerio.granny7.Engines.Engine.World.World;

import android.content.Context;

import java.lang.reflect.Proxy;

import javax.vecmath.Vector3f;

import core.RenderStats;
import core.Time;
import host.EngineHost;
import host.EngineHostApi;

/**
 * A running world for the physics tests: a fresh simulation, objects with a body and a collider
 * or a given shape, and frames run as the frame loop runs them.
 */
public class Scene {
    public final World world = new World();

    public Scene() {
        EngineHost.host = (EngineHostApi) Proxy.newProxyInstance(EngineHostApi.class.getClassLoader(),
                new Class[]{EngineHostApi.class}, (p, m, a) -> null);
        RenderStats.simulation = new PhysicsSimulation();
        EngineState.currentWorld = world;
    }

    /**
     * Lets the host answer getContext with the given context, for objects that read the app's assets.
     */
    public void useContext(Context context) {
        EngineHost.host = (EngineHostApi) Proxy.newProxyInstance(EngineHostApi.class.getClassLoader(),
                new Class[]{EngineHostApi.class}, (p, m, a) -> m.getName().equals("getContext") ? context : null);
    }

    /**
     * A top object at (x, y, z) with the controller, holding a box of the given half extents.
     */
    public GameObject box(String name, float x, float y, float z, float hx, float hy, float hz, PhysicsController controller) {
        return shaped(name, x, y, z, new BoxShape(new Vector3f(hx, hy, hz)), controller);
    }

    /**
     * A top object at (x, y, z) scaled by (sx, sy, sz), with the controller and a collider of the
     * given shape that gives the controller's body its shape.
     */
    public GameObject collided(String name, float x, float y, float z, float sx, float sy, float sz, PhysicsController controller, Collider.ShapeType shape) {
        GameObject o = new GameObject(name);
        o.transform.position.set(x, y, z);
        o.transform.scale.set(sx, sy, sz);
        o.physics.setController(controller);
        o.addComponent(new Collider(shape));
        world.objects.add(o);
        return o;
    }

    public GameObject shaped(String name, float x, float y, float z, CollisionShape shape, PhysicsController controller) {
        GameObject o = new GameObject(name);
        o.transform.position.set(x, y, z);
        o.physics.setController(controller);
        Transform t = new Transform();
        t.setIdentity();
        controller.getShape().addChildShape(t, shape);
        world.objects.add(o);
        return o;
    }

    /**
     * Frames of 1/60 s: the world's update, then the physics step and what follows it.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            Time.delta = 1 / 60f;
            world.update();
            world.stepPhysics();
            RenderStats.frameCount++;
        }
    }
}
