/*
 * Holds an axis-aligned box given by two local corner points and caches those corners multiplied
 * by a 4x4 column-major matrix (android.opengl.Matrix) as world corners. Every getter, isInside
 * and toString read only the cached world corners. After the contents of transform or the local
 * corners change, updateWorld must be called before they reflect it. Only the two corners are
 * transformed, so the world values are the images of the local min and max points rather than a
 * fresh bound of all eight corners.
 */
package app.geometry;

import android.opengl.Matrix;

public class BoundingBox {
    /**
     * Shared by every box built with the coordinate constructor, which keeps this array by
     * reference, so writing into it would move all those boxes on their next updateWorld.
     */
    public static final float[] IDENTITY = new float[16];

    public final float[] localMin;
    public final float[] localMax;
    public final float[] worldMin;
    public final float[] worldMax;

    /**
     * Kept by reference, not copied, so later edits to the caller's matrix take effect on the next
     * updateWorld.
     */
    public final float[] transform;
    public final String id;

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    public BoundingBox(String id, float minX, float maxX,
                       float minY, float maxY,
                       float minZ, float maxZ) {
        // Corners are packed as homogeneous points with w = 1 so the matrix's translation column
        // applies to them.
        this(id,
                new float[]{minX, minY, minZ, 1.0F},
                new float[]{maxX, maxY, maxZ, 1.0F},
                IDENTITY);
    }

    public BoundingBox(String id, float[] min, float[] max, float[] transform) {
        this.id = id;
        // Only the first three elements of min and max are read and w is forced to 1, so the
        // arrays need at least three elements.
        this.localMin = new float[]{min[0], min[1], min[2], 1.0F};
        this.localMax = new float[]{max[0], max[1], max[2], 1.0F};
        this.transform = transform;
        this.worldMin = new float[4];
        this.worldMax = new float[4];
        // World corners are filled once here; until then they are the zeros of the new arrays.
        updateWorld();
    }

    /**
     * The tracker's min and max are copied into the box, while worldMatrix is kept by reference
     * like any transform.
     */
    public static BoundingBox fromExtent(String id, BoundsTracker extent, float[] worldMatrix) {

        return new BoundingBox(
                id,
                extent.getMin(),
                extent.getMax(),
                worldMatrix
        );
    }

    public float getXMin() {

        return worldMin[0];
    }

    public float getXMax() {

        return worldMax[0];
    }

    public float getYMin() {

        return worldMin[1];
    }

    public float getYMax() {

        return worldMax[1];
    }

    public float getZMin() {

        return worldMin[2];
    }

    public float getZMax() {

        return worldMax[2];
    }

    public boolean isInside(float x, float y, float z) {

        // Bounds are inclusive: for an x range of 0 to 2, x = 2 is inside and x = 2.01 is outside.
        if (x > getXMax()) return false;
        if (x < getXMin()) return false;
        if (y < getYMin()) return false;
        if (y > getYMax()) return false;
        if (z < getZMin()) return false;
        if (z > getZMax()) return false;
        return true;
    }

    public boolean isOutside(float x, float y, float z) {
        return !isInside(x, y, z);
    }

    public final void updateWorld() {
        // With a null transform the world corners stay unchanged, which right after construction
        // means all zeros.
        if (transform == null) return;
        Matrix.multiplyMV(worldMin, 0, transform, 0, localMin, 0);
        Matrix.multiplyMV(worldMax, 0, transform, 0, localMax, 0);
    }

    /**
     * Returns the internal array itself, so writes by the caller change this box until the next
     * updateWorld overwrites them.
     */
    public float[] getWorldMin() {
        return worldMin;
    }

    public float[] getWorldMax() {
        return worldMax;
    }

    @Override
    public String toString() {
        return "BoundingBox{" +
                "id='" + id + '\'' +
                ", xMin=" + getXMin() +
                ", xMax=" + getXMax() +
                ", yMin=" + getYMin() +
                ", yMax=" + getYMax() +
                ", zMin=" + getZMin() +
                ", zMax=" + getZMax() +
                '}';
    }
}
