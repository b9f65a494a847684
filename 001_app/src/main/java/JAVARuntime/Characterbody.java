/*
 * Wraps an engine character body for scripts: each method forwards to the body, which is passed up
 * to PhysicsEntity and kept as a typed field.
 */
package JAVARuntime;

/**
 * Script-side view of a Characterbody.
 */
public class Characterbody extends PhysicsEntity {
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody body;

    /**
     * Without an argument, creates a fresh engine body to wrap.
     */
    public Characterbody() {
        this(new com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody());
    }

    public Characterbody(com.evnerio.granny7.Engines.Engine.ObjectOriented.Physics.Characterbody body) {
        super(body);
        this.body = body;
    }

    public void setForwardSpeed(float speed) {
        body.setForwardSpeed(speed);
    }

    public void setSideSpeed(float speed) {
        body.setSideSpeed(speed);
    }

    public void setJumpSpeed(float speed) {
        body.setJumpSpeed(speed);
    }

    /**
     * Answers come from the engine body, not from state kept here.
     */
    public boolean canJump() {
        return body.canJump();
    }

    public void jump() {
        body.jump();
    }

    public boolean isGrounded() {
        return body.isGrounded();
    }
}
