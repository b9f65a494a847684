package app.physics2;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.util.ObjectArrayList;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import layers.Layer2;
import layers.LayerController;

/**
 * What the engine keeps beside a physics body: its collision layer (read by the dispatcher and by
 * ray casts) and a listener told of the body's contact manifolds after each collision pass. Kept
 * per body by identity, and dropped with the body.
 */
public final class BodyExtras {
    /**
     * Told, after each collision pass, of the manifolds between the body and one other body.
     */
    public interface ContactListener {
        void onOverlap(CollisionObject other, ObjectArrayList<PersistentManifold> manifolds);
    }

    public static final Map<CollisionObject, Layer2> layers = Collections.synchronizedMap(new WeakHashMap<>());
    public static final Map<CollisionObject, ContactListener> listeners = Collections.synchronizedMap(new WeakHashMap<>());

    public static void setLayer(CollisionObject body, Layer2 layer) {
        layers.put(body, layer);
    }

    /**
     * The body's layer; a body never given one is on the default layer.
     */
    public static Layer2 getLayer(CollisionObject body) {
        Layer2 layer = layers.get(body);
        return layer != null ? layer : LayerController.DEFAULT_LAYER;
    }

    public static void setContactListener(CollisionObject body, ContactListener listener) {
        listeners.put(body, listener);
    }

    public static ContactListener getContactListener(CollisionObject body) {
        return listeners.get(body);
    }
}
