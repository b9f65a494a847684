package app.physics2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Collider.Collider;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;

/**
 * Finds the collider behind one side of a contact or ray hit: the child of the body's compound
 * shape at the reported index, whose user pointer is the Collider that added it.
 */
public final class ContactShapes {
    /**
     * The Collider of the body's child shape at index, or null when the body has no such child
     * or the child carries no Collider.
     */
    public static Collider colliderOf(CollisionObject body, int index) {
        if (body == null) return null;
        CollisionShape shape = body.getCollisionShape();
        if (shape instanceof CompoundShape) {
            CompoundShape compound = (CompoundShape) shape;
            if (index < 0 || index >= compound.getNumChildShapes()) return null;
            shape = compound.getChildShape(index);
        }
        Object owner = shape != null ? shape.getUserPointer() : null;
        return owner instanceof Collider ? (Collider) owner : null;
    }
}
