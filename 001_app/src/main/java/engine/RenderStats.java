package engine;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's own objects, beside any world: the hidden object of each active engine module.
 * They outlive world changes and are updated every frame after the world.
 */
public class RenderStats {
    public static final List<GameObject> objects = new ArrayList<>();
    /**
     * The engine's font cache; its default font stands in for texts whose font is not loaded.
     */
    public static final app.font.FontManager fontManager = new app.font.FontManager();
    /**
     * The UI's touch handlers.
     */
    public static final input.InputSystem inputSystem = new input.InputSystem();

    public static void addObject(GameObject object) {
        synchronized (objects) {
            objects.add(object);
        }
    }

    public static void removeObject(GameObject object) {
        synchronized (objects) {
            if (objects.remove(object)) object.release();
        }
    }

    public static void update() {
        List<GameObject> now;
        synchronized (objects) {
            now = new ArrayList<>(objects);
        }
        for (GameObject o : now) o.update();
    }
}
