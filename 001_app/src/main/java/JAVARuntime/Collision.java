package JAVARuntime;

import app.physics3.CollisionInfo;

/**
 * Script-side view of a contact with another object: the first contact point, its normal and
 * distance, the other object's physics, and the further points of the same contact.
 */
public class Collision {
    public transient CollisionInfo info;

    public Collision(CollisionInfo info) {
        this.info = info;
    }

    public Vector3 getContactPoint() {
        return info.position.getRuntimeVector();
    }

    public Vector3 getNormal() {
        return info.normal.getRuntimeVector();
    }

    /**
     * Distance between the surfaces at the point; negative while they overlap.
     */
    public float getDistance() {
        return info.restitution;
    }

    /**
     * The collider touched at this contact, or null when none was found.
     */
    public Collider getCollider() {
        return info.collider != null ? (Collider) info.collider.getRuntimeComponent() : null;
    }

    public PhysicsEntity getOtherPhysics() {
        return info.controller != null ? info.controller.getPhysicsEntity() : null;
    }

    public int contactCount() {
        return info.contacts.size();
    }

    public Contact contactAt(int index) {
        return info.contacts.get(index).getContact();
    }

    /**
     * A further point of a contact.
     */
    public static class Contact {
        public transient CollisionInfo.ContactPoint point;

        public Contact(CollisionInfo.ContactPoint point) {
            this.point = point;
        }

        public Vector3 getContactPoint() {
            return point.worldPoint.getRuntimeVector();
        }

        public Vector3 getNormal() {
            return point.localPoint.getRuntimeVector();
        }

        public float getDistance() {
            return point.depth;
        }

        /**
         * The collider touched at this point, or null when none was found.
         */
        public Collider getCollider() {
            return point.collider != null ? (Collider) point.collider.getRuntimeComponent() : null;
        }
    }
}
