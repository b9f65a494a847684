/*
 * Runs JBullet's collision pass, then hands contact results to the bodies that listen. Each
 * manifold with at least one contact point is filed under each of its two bodies that has a
 * listener, keyed by the other body. Only after every manifold is filed does each listener get
 * onOverlap, once per other body, with all the manifolds it shares with that body in one list.
 */
package app.physics2;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.util.ObjectArrayList;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * JBullet's discrete dynamics world that, after each collision pass, hands every body with a
 * contact listener its manifolds that hold contact points, grouped by the other body.
 */
public class ListeningDynamicsWorld extends DiscreteDynamicsWorld {
    public ListeningDynamicsWorld(Dispatcher dispatcher, BroadphaseInterface broadphase, ConstraintSolver solver, CollisionConfiguration configuration) {
        super(dispatcher, broadphase, solver, configuration);
    }

    @Override
    public void performDiscreteCollisionDetection() {
        super.performDiscreteCollisionDetection();
        // When no body has a listener there is nothing to deliver, so the grouping is skipped.
        if (BodyExtras.listeners.isEmpty()) return;
        Map<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> byBody = new IdentityHashMap<>();
        Dispatcher dispatcher = getDispatcher();
        for (int i = 0; i < dispatcher.getNumManifolds(); i++) {
            PersistentManifold m = dispatcher.getManifoldByIndexInternal(i);
            // A manifold with no contact points is left out.
            if (m.getNumContacts() == 0) continue;
            CollisionObject a = (CollisionObject) m.getBody0();
            CollisionObject b = (CollisionObject) m.getBody1();
            // A manifold between two listening bodies is filed twice, once under each side.
            if (BodyExtras.getContactListener(a) != null) group(byBody, a, b, m);
            if (BodyExtras.getContactListener(b) != null) group(byBody, b, a, m);
        }
        for (Map.Entry<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> e : byBody.entrySet()) {
            BodyExtras.ContactListener listener = BodyExtras.getContactListener(e.getKey());
            for (Map.Entry<CollisionObject, ObjectArrayList<PersistentManifold>> pair : e.getValue().entrySet()) {
                // Called once per other body, in no set order, because the maps are identity hash
                // maps.
                listener.onOverlap(pair.getKey(), pair.getValue());
            }
        }
    }

    public static void group(Map<CollisionObject, Map<CollisionObject, ObjectArrayList<PersistentManifold>>> byBody, CollisionObject body, CollisionObject other, PersistentManifold m) {
        // Makes the inner map and the list on first use. For example, two manifolds between A and
        // B, with only A listening, give A -> B -> [m1, m2].
        byBody.computeIfAbsent(body, k -> new IdentityHashMap<>()).computeIfAbsent(other, k -> new ObjectArrayList<>()).add(m);
    }
}
