package JAVARuntime;

/**
 * Script-side wrapper of the engine Vector3: reads and writes go to the shared engine vector.
 * The Local/Equal forms change this vector; the others return a new one.
 */
public final class Vector3 {
    public transient com.evnerio.granny7.Engines.Engine.Vector.Vector3 instance;

    public Vector3() {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector3());
    }

    public Vector3(float x, float y, float z) {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector3(x, y, z));
    }

    public Vector3(com.evnerio.granny7.Engines.Engine.Vector.Vector3 instance) {
        this.instance = instance;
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

    public void setX(float x) {
        instance.setX(x);
    }

    public void setY(float y) {
        instance.setY(y);
    }

    public void setZ(float z) {
        instance.setZ(z);
    }

    public void set(float x, float y, float z) {
        instance.set(x, y, z);
    }

    public Vector3 mul(float f) {
        return new Vector3(getX() * f, getY() * f, getZ() * f);
    }

    public Vector3 mulEqual(float f) {
        set(getX() * f, getY() * f, getZ() * f);
        return this;
    }

    public Vector3 sum(Vector3 o) {
        return new Vector3(getX() + o.getX(), getY() + o.getY(), getZ() + o.getZ());
    }

    public Vector3 sumLocal(Vector3 o) {
        set(getX() + o.getX(), getY() + o.getY(), getZ() + o.getZ());
        return this;
    }

    public Vector3 sub(Vector3 o) {
        return new Vector3(getX() - o.getX(), getY() - o.getY(), getZ() - o.getZ());
    }

    public float dot(Vector3 o) {
        return getX() * o.getX() + getY() * o.getY() + getZ() * o.getZ();
    }

    public float length() {
        return (float) java.lang.Math.sqrt(dot(this));
    }

    /**
     * A unit vector of the same direction; a zero vector stays zero.
     */
    public Vector3 normalize() {
        float l = length();
        return l == 0 ? copy() : mul(1 / l);
    }

    public Vector3 copy() {
        return new Vector3(getX(), getY(), getZ());
    }

    /**
     * The point the fraction f of the way from this vector to v.
     */
    public Vector3 blend(Vector3 v, float f) {
        return new Vector3(getX() + (v.getX() - getX()) * f, getY() + (v.getY() - getY()) * f, getZ() + (v.getZ() - getZ()) * f);
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
