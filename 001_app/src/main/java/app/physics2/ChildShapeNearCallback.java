package app.physics2;

import com.bulletphysics.collision.broadphase.BroadphasePair;
import com.bulletphysics.collision.broadphase.DispatcherInfo;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.ManifoldResult;
import com.bulletphysics.collision.dispatch.NearCallback;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;

import javax.vecmath.Vector3f;

/**
 * JBullet's default near callback (discrete dispatch, the only one its worlds use), whose contact
 * points also record the child shape of each body they were found on: index0 and index1 hold the
 * index of that child in the compound shape of the manifold's first and second body (-1 for a body
 * that is no compound). Stock JBullet leaves them as the last mesh contact set them. ContactShapes
 * reads the collider from them.
 */
public class ChildShapeNearCallback extends NearCallback {
    public final ChildShapeResult result = new ChildShapeResult();

    @Override
    public void handleCollision(BroadphasePair pair, CollisionDispatcher dispatcher, DispatcherInfo info) {
        CollisionObject body0 = (CollisionObject) pair.pProxy0.clientObject;
        CollisionObject body1 = (CollisionObject) pair.pProxy1.clientObject;
        if (!dispatcher.needsCollision(body0, body1)) return;
        if (pair.algorithm == null) pair.algorithm = dispatcher.findAlgorithm(body0, body1);
        if (pair.algorithm == null) return;
        result.init(body0, body1);
        pair.algorithm.processCollision(body0, body1, info, result);
    }

    /**
     * JBullet's compound algorithm puts each child shape in place of its body's compound while it
     * tests that child, and every algorithm sets its manifold before it adds points, so the
     * children in place then are the ones the points come from. A mesh child then puts each of its
     * triangles in place, which is no child: the child found before stays.
     */
    public static class ChildShapeResult extends ManifoldResult {
        public CollisionObject body0, body1;
        public int child0, child1;

        @Override
        public void init(CollisionObject body0, CollisionObject body1) {
            super.init(body0, body1);
            this.body0 = body0;
            this.body1 = body1;
            child0 = child1 = -1;
        }

        @Override
        public void setPersistentManifold(PersistentManifold manifold) {
            super.setPersistentManifold(manifold);
            int index = childIndex(body0);
            if (index >= 0) child0 = index;
            index = childIndex(body1);
            if (index >= 0) child1 = index;
        }

        @Override
        public void addContactPoint(Vector3f normalOnBInWorld, Vector3f pointInWorld, float depth) {
            boolean swapped = getPersistentManifold().getBody0() != body0;
            setShapeIdentifiers(-1, swapped ? child1 : child0, -1, swapped ? child0 : child1);
            super.addContactPoint(normalOnBInWorld, pointInWorld, depth);
        }

        /**
         * The index of the shape the body holds now among the children of its compound, or -1.
         */
        public static int childIndex(CollisionObject body) {
            CollisionShape root = body.getRootCollisionShape();
            if (!(root instanceof CompoundShape)) return -1;
            CompoundShape compound = (CompoundShape) root;
            for (int i = 0; i < compound.getNumChildShapes(); i++) {
                if (compound.getChildShape(i) == body.getCollisionShape()) return i;
            }
            return -1;
        }
    }
}
