package app.geometry;

/**
 * Four floats x, y, z, w: a vector, a colour or a quaternion's components.
 */
public class FloatVector4 {
    public float x, y, z, w;

    public FloatVector4() {
    }

    /**
     * All four components a.
     */
    public FloatVector4(float a) {
        set(a);
    }

    public FloatVector4(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public void set(float a) {
        set(a, a, a, a);
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(FloatVector4 other) {
        set(other.x, other.y, other.z, other.w);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }
}
