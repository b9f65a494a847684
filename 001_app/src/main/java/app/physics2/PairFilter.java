package app.physics2;

import com.bulletphysics.collision.dispatch.CollisionObject;

/**
 * Decides whether two bodies may collide at all; false skips the pair.
 */
public interface PairFilter {
    boolean needsCollision(CollisionObject a, CollisionObject b);
}
