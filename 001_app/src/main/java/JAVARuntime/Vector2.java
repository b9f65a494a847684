package JAVARuntime;

/**
 * Script-side wrapper of the engine Vector2: reads and writes go to the shared engine vector.
 */
public final class Vector2 {
    public transient com.evnerio.granny7.Engines.Engine.Vector.Vector2 instance;

    public Vector2() {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector2());
    }

    /**
     * Both components set to v.
     */
    public Vector2(float v) {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector2(v));
    }

    public Vector2(float x, float y) {
        this(new com.evnerio.granny7.Engines.Engine.Vector.Vector2(x, y));
    }

    public Vector2(com.evnerio.granny7.Engines.Engine.Vector.Vector2 instance) {
        this.instance = instance;
    }

    public float getX() {
        return instance.x;
    }

    public float getY() {
        return instance.y;
    }

    public void setX(float x) {
        instance.x = x;
    }

    public void setY(float y) {
        instance.y = y;
    }

    public void set(Vector2 other) {
        instance.set(other.instance);
    }

    public Vector2 mulLocal(float f) {
        instance.set(instance.x * f, instance.y * f);
        return this;
    }

    public float sqrLength() {
        return instance.x * instance.x + instance.y * instance.y;
    }

    public float length() {
        return (float) java.lang.Math.sqrt(sqrLength());
    }

    /**
     * A new wrapper over a new engine vector with the same components.
     */
    public Vector2 copy() {
        return new Vector2(instance.x, instance.y);
    }
}
