package app.geometry;

/**
 * Four floats x, y, z, w: a vector, a colour or a quaternion's components.
 */
public class FloatVector4 {
    public float x, y, z, w;

    public FloatVector4() {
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
