package collision;

import com.bulletphysics.collision.shapes.CollisionShape;

/**
 * One physics shape built by a Collider, held until it is added to or removed from the body's
 * compound shape.
 */
public class ColliderShape {
    public final CollisionShape shape;

    public ColliderShape(CollisionShape shape) {
        this.shape = shape;
    }

    public CollisionShape getShape() {
        return shape;
    }
}
