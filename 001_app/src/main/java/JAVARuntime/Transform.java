package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Script-side wrapper of an object's engine Transform. getPosition and getRotation give the
 * transform's own (local) values, shared; the global ones are copies.
 */
public final class Transform {
    public transient com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform instance;

    public Transform(com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform instance) {
        this.instance = instance;
    }

    public Vector3 getPosition() {
        return new Vector3(instance.getPosition());
    }

    public void setPosition(Vector3 position) {
        instance.setPosition(position.instance);
    }

    public void setPosition(float x, float y, float z) {
        instance.getPosition().set(x, y, z);
    }

    public Vector3 getGlobalPosition() {
        return new Vector3(instance.getGlobalPosition());
    }

    public JAVARuntime.Quaternion getRotation() {
        return new JAVARuntime.Quaternion(instance.getRotation());
    }

    /**
     * Turns by the given degrees per second about X, Y and Z, this frame's share of them.
     */
    public void rotateInSeconds(float x, float y, float z) {
        float dt = Time.deltaTime();
        Quaternion turn = new Quaternion().setFromEuler(x * dt, y * dt, z * dt);
        com.jme3.math.Quaternion r = com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.toJme(instance.getRotation())
                .mult(com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.toJme(turn));
        instance.getRotation().set(r.getW(), r.getX(), r.getY(), r.getZ());
    }

    /**
     * Moves by the given units per second along its own axes, this frame's share of them.
     */
    public void moveInSeconds(float x, float y, float z) {
        float dt = Time.deltaTime();
        Vector3f d = com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.toJme(instance.getRotation())
                .mult(new Vector3f(x * dt, y * dt, z * dt));
        com.evnerio.granny7.Engines.Engine.Vector.Vector3 p = instance.getPosition();
        p.set(p.getX() + d.x, p.getY() + d.y, p.getZ() + d.z);
    }

    /**
     * The direction its forward (+Z) points to in the world.
     */
    public Vector3 forward() {
        Vector3f f = com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.toJme(instance.getGlobalRotation())
                .mult(Vector3f.UNIT_Z);
        return new Vector3(f.x, f.y, f.z);
    }

    public Vector3 right() {
        Vector3f r = com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform.toJme(instance.getGlobalRotation())
                .mult(Vector3f.UNIT_X);
        return new Vector3(r.x, r.y, r.z);
    }

    /**
     * Turns to face the object.
     */
    public void lookTo(SpatialObject target) {
        getRotation().selfLookTo(target.getGlobalPosition().sub(getGlobalPosition()));
    }

    /**
     * Turns about Y only, the fraction f of the way to facing the object.
     */
    public void lerpLookToIgnoreY(SpatialObject target, float f) {
        Vector3 d = target.getGlobalPosition().sub(getGlobalPosition());
        d.setY(0);
        JAVARuntime.Quaternion facing = new JAVARuntime.Quaternion();
        facing.selfLookTo(d);
        instance.setRotation(getRotation().blend(facing, f).instance);
    }

    public void lookToIgnoreY(SpatialObject target) {
        lerpLookToIgnoreY(target, 1);
    }
}
