package JAVARuntime;

/**
 * Script-side integer triple (a triangle's three vertex indices, an RGB colour) kept in an engine
 * Vector3; the int getters truncate the stored floats toward zero.
 */
public final class Point3 {
    public transient com.evnerio.granny7.Engines.Engine.Vector.Vector3 vector;

    public Point3() {
        this.vector = new com.evnerio.granny7.Engines.Engine.Vector.Vector3();
    }

    public int getX() {
        return (int) vector.getX();
    }

    public int getY() {
        return (int) vector.getY();
    }

    public int getZ() {
        return (int) vector.getZ();
    }

    public void setX(int x) {
        vector.setX(x);
    }

    public void setY(int y) {
        vector.setY(y);
    }

    public void setZ(int z) {
        vector.setZ(z);
    }

    public Point3 set(int x, int y, int z) {
        vector.set(x, y, z);
        return this;
    }

    /**
     * Adds value to all three components.
     */
    public Point3 sumLocal(float value) {
        vector.set(vector.getX() + value, vector.getY() + value, vector.getZ() + value);
        return this;
    }
}
