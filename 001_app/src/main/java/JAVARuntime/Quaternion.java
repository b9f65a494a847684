package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.jme3.math.Vector3f;

/**
 * Script-side wrapper of the engine Quaternion: reads and writes go to the shared engine rotation.
 * Euler angles are in degrees.
 */
public final class Quaternion {
    public transient com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion instance;

    public Quaternion() {
        this(new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion());
    }

    public Quaternion(com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion instance) {
        this.instance = instance;
    }

    public void setFromEuler(float x, float y, float z) {
        instance.setFromEuler(x, y, z);
    }

    public void setX(float x) {
        instance.setX(x);
    }

    public void setY(float y) {
        instance.setY(y);
    }

    public float getX() {
        return instance.getX();
    }

    public float getY() {
        return instance.getY();
    }

    public float getZ() {
        return instance.getZ();
    }

    /**
     * Turns this rotation to face the direction (its forward, +Z, along it), up staying up.
     */
    public void selfLookTo(Vector3 direction) {
        com.jme3.math.Quaternion q = new com.jme3.math.Quaternion();
        q.lookAt(new Vector3f(direction.getX(), direction.getY(), direction.getZ()), Vector3f.UNIT_Y);
        instance.set(q.getW(), q.getX(), q.getY(), q.getZ());
    }

    public void localLookTo(Vector3 direction) {
        selfLookTo(direction);
    }

    /**
     * The rotation the fraction f of the way from this one to q.
     */
    public Quaternion blend(Quaternion q, float f) {
        com.jme3.math.Quaternion r = new com.jme3.math.Quaternion();
        r.slerp(Transform.toJme(instance), Transform.toJme(q.instance), f);
        return new Quaternion(new com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion(r.getX(), r.getY(), r.getZ(), r.getW()));
    }
}
