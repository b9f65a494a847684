package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.PhysicsController;

/**
 * Script-side view of an object's physics body and the contacts it has.
 */
public class PhysicsEntity {
    public transient PhysicsController instance;

    public PhysicsEntity(PhysicsController instance) {
        this.instance = instance;
    }

    public int getCollisionsCount() {
        return instance.getContactCount();
    }

    public Collision getCollisionAt(int index) {
        return instance.getContact(index).getCollision();
    }
}
