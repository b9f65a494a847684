/*
 * Wraps an engine Rigidbody for scripts, forwarding velocity reads and writes and friction to the
 * same body the PhysicsEntity base holds.
 */
package JAVARuntime;

/**
 * Script-side view of a Rigidbody.
 */
public class Rigidbody extends PhysicsEntity {
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody body;

    public Rigidbody(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Rigidbody body) {
        super(body);
        this.body = body;
    }

    public Vector3 getVelocity() {
        return body.getVelocity().getRuntimeVector();
    }

    /**
     * Hands over the script vector's engine instance, so a null velocity throws
     * NullPointerException.
     */
    public void setVelocity(Vector3 velocity) {
        body.setVelocity(velocity.instance);
    }

    public void setFriction(float friction) {
        body.friction = friction;
    }
}
