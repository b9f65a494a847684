/*
 * Extracts six normalized clipping planes from the product of two 4×4 float matrices and tests
 * points, spheres and axis-aligned cubes against them. combineMatrices has to run before the tests
 * mean anything, since the planes start as zeros. Every method holds lock, so a test never sees
 * planes half rewritten by a concurrent rebuild. Each plane is stored as (a, b, c, d) with a unit
 * normal, so a·x + b·y + c·z + d is a signed distance, positive on the inside.
 */
package app.render.culling;

public class Frustum {
    // extracted frustum clipping planes
    public final float[][] planes = new float[6][4];

    // For frustum rebuilds
    public final ThreadLocal<float[]> scratch = new ThreadLocal<float[]>() {
        // Each thread lazily gets its own 16-float array for the product, so rebuilds after a
        // thread's first one do not allocate.
        @Override
        public float[] initialValue() {
            return new float[16];
        }
    };
    public final Object lock = new Object();

    /** Indices for the rows and columns of the matrix. */
    public static final int ROW_0 = 0, ROW_1 = 1, ROW_2 = 2, ROW_3 = 3, ROW_4 = 4, ROW_5 = 5;

    public static final int COL_0 = 0, COL_1 = 1, COL_2 = 2, COL_3 = 3;

    // Multiplies both matrices and extracts the six normalized clipping planes from the result
    public void combineMatrices(float[] matrixA, float[] matrixB) {
        synchronized (lock) {
            float[] combined = scratch.get();

            // Entry 4r+c is the sum over k of matrixB[4r+k]·matrixA[4k+c]; reading both arrays as
            // column-major, this is matrixA × matrixB.
            combined[ 0] = matrixB[ 0] * matrixA[ 0] + matrixB[ 1] * matrixA[ 4] + matrixB[ 2] * matrixA[ 8] + matrixB[ 3] * matrixA[12];
            combined[ 1] = matrixB[ 0] * matrixA[ 1] + matrixB[ 1] * matrixA[ 5] + matrixB[ 2] * matrixA[ 9] + matrixB[ 3] * matrixA[13];
            combined[ 2] = matrixB[ 0] * matrixA[ 2] + matrixB[ 1] * matrixA[ 6] + matrixB[ 2] * matrixA[10] + matrixB[ 3] * matrixA[14];
            combined[ 3] = matrixB[ 0] * matrixA[ 3] + matrixB[ 1] * matrixA[ 7] + matrixB[ 2] * matrixA[11] + matrixB[ 3] * matrixA[15];

            combined[ 4] = matrixB[ 4] * matrixA[ 0] + matrixB[ 5] * matrixA[ 4] + matrixB[ 6] * matrixA[ 8] + matrixB[ 7] * matrixA[12];
            combined[ 5] = matrixB[ 4] * matrixA[ 1] + matrixB[ 5] * matrixA[ 5] + matrixB[ 6] * matrixA[ 9] + matrixB[ 7] * matrixA[13];
            combined[ 6] = matrixB[ 4] * matrixA[ 2] + matrixB[ 5] * matrixA[ 6] + matrixB[ 6] * matrixA[10] + matrixB[ 7] * matrixA[14];
            combined[ 7] = matrixB[ 4] * matrixA[ 3] + matrixB[ 5] * matrixA[ 7] + matrixB[ 6] * matrixA[11] + matrixB[ 7] * matrixA[15];

            combined[ 8] = matrixB[ 8] * matrixA[ 0] + matrixB[ 9] * matrixA[ 4] + matrixB[10] * matrixA[ 8] + matrixB[11] * matrixA[12];
            combined[ 9] = matrixB[ 8] * matrixA[ 1] + matrixB[ 9] * matrixA[ 5] + matrixB[10] * matrixA[ 9] + matrixB[11] * matrixA[13];
            combined[10] = matrixB[ 8] * matrixA[ 2] + matrixB[ 9] * matrixA[ 6] + matrixB[10] * matrixA[10] + matrixB[11] * matrixA[14];
            combined[11] = matrixB[ 8] * matrixA[ 3] + matrixB[ 9] * matrixA[ 7] + matrixB[10] * matrixA[11] + matrixB[11] * matrixA[15];

            combined[12] = matrixB[12] * matrixA[ 0] + matrixB[13] * matrixA[ 4] + matrixB[14] * matrixA[ 8] + matrixB[15] * matrixA[12];
            combined[13] = matrixB[12] * matrixA[ 1] + matrixB[13] * matrixA[ 5] + matrixB[14] * matrixA[ 9] + matrixB[15] * matrixA[13];
            combined[14] = matrixB[12] * matrixA[ 2] + matrixB[13] * matrixA[ 6] + matrixB[14] * matrixA[10] + matrixB[15] * matrixA[14];
            combined[15] = matrixB[12] * matrixA[ 3] + matrixB[13] * matrixA[ 7] + matrixB[14] * matrixA[11] + matrixB[15] * matrixA[15];

            // Extract the frustum's planes
            planes[ROW_0][0] = combined[COL_3] - combined[COL_0];
            // Each plane takes entries 3, 7, 11 and 15 (the fourth row in column-major order) plus
            // or minus the matching entries of row 0, 1 or 2. This one keeps points where w − x >
            // 0, that is x < w in clip space.
            planes[ROW_0][1] = combined[7] - combined[4];
            planes[ROW_0][2] = combined[11] - combined[8];
            planes[ROW_0][3] = combined[15] - combined[12];
            // Normalizing turns the plane value into a true distance, which isSphereVisible relies
            // on when it compares against radius.
            normalizePlane(planes, ROW_0);

            planes[ROW_1][0] = combined[COL_3] + combined[COL_0];
            planes[ROW_1][1] = combined[7] + combined[4];
            planes[ROW_1][2] = combined[11] + combined[8];
            planes[ROW_1][3] = combined[15] + combined[12];
            normalizePlane(planes, ROW_1);

            // The sum form keeps y > −w; rows 3, 4 and 5 follow the same difference and sum
            // pattern, for y < w, z < w and z > −w.
            planes[ROW_2][0] = combined[COL_3] + combined[COL_1];
            planes[ROW_2][1] = combined[7] + combined[5];
            planes[ROW_2][2] = combined[11] + combined[9];
            planes[ROW_2][3] = combined[15] + combined[13];
            normalizePlane(planes, ROW_2);

            planes[ROW_3][0] = combined[COL_3] - combined[COL_1];
            planes[ROW_3][1] = combined[7] - combined[5];
            planes[ROW_3][2] = combined[11] - combined[9];
            planes[ROW_3][3] = combined[15] - combined[13];
            normalizePlane(planes, ROW_3);

            planes[ROW_4][0] = combined[COL_3] - combined[COL_2];
            planes[ROW_4][1] = combined[7] - combined[6];
            planes[ROW_4][2] = combined[11] - combined[10];
            planes[ROW_4][3] = combined[15] - combined[14];
            normalizePlane(planes, ROW_4);

            planes[ROW_5][0] = combined[COL_3] + combined[COL_2];
            planes[ROW_5][1] = combined[7] + combined[6];
            planes[ROW_5][2] = combined[11] + combined[10];
            planes[ROW_5][3] = combined[15] + combined[14];
            normalizePlane(planes, ROW_5);
        }
    }

    // method for testing AABB against clipping planes
    public boolean isBoxVisible(float x, float y, float z, float size) {
        synchronized (lock) {
            int c;
            boolean visible = true;

            for (c = 0; c < 6; ++c) {
                // The box is a cube centred on (x, y, z) with half-extent size. The minimum corner
                // is checked first, and if it is inside, the other seven corners are skipped for
                // this plane.
                visible = visible && (planes[c][0] * (x - size) + planes[c][1] * (y - size) + planes[c][2] * (z - size) + planes[c][3] > 0);
                if (visible) continue;
                // Otherwise, any remaining corner with a positive value keeps the box for this
                // plane. Example: plane (1,0,0,0) with centre (−0.2,0,0) and size 0.5 gives a
                // corner at x = 0.3, so the box passes.
                visible = visible || (planes[c][0] * (x + size) + planes[c][1] * (y - size) + planes[c][2] * (z - size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x - size) + planes[c][1] * (y + size) + planes[c][2] * (z - size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x + size) + planes[c][1] * (y + size) + planes[c][2] * (z - size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x - size) + planes[c][1] * (y - size) + planes[c][2] * (z + size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x + size) + planes[c][1] * (y - size) + planes[c][2] * (z + size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x - size) + planes[c][1] * (y + size) + planes[c][2] * (z + size) + planes[c][3] > 0);
                visible = visible || (planes[c][0] * (x + size) + planes[c][1] * (y + size) + planes[c][2] * (z + size) + planes[c][3] > 0);
                // All corners lie behind this plane
                if (!visible) return false;
            }

            // Reaching here means no plane had all eight corners on its non-positive side. A box
            // outside the frustum that straddles several planes can therefore still return true.
            return visible;
        }
    }
    public boolean isPointVisible(float x, float y, float z) {
        synchronized (lock) {
            // A point lying exactly on a plane counts as outside, because the test is ≤ 0.
            for (int i = 0; i < 6; i++)
                if (planes[i][0] * x + planes[i][1] * y + planes[i][2] * z + planes[i][3] <= 0)
                    return false;
            return true;
        }
    }

    public boolean isSphereVisible(float x, float y, float z, float radius) {
        synchronized (lock) {
            // Rejects only when the centre lies at least radius behind some plane. Example: with
            // radius 2, a distance of −1.5 keeps the sphere and −2 rejects it.
            for (int i = 0; i < 6; i++)
                if (planes[i][0] * x + planes[i][1] * y + planes[i][2] * z + planes[i][3] <= -radius)
                    return false;
            return true;
        }
    }

    public final void normalizePlane(float[][] planes, int side) {
        // Divides all four coefficients by the normal's length, in place in the given array, so
        // distances come out in the units of the tested coordinates.
        float magnitude = (float) Math.sqrt(planes[side][0] * planes[side][0]
                + planes[side][1] * planes[side][1]
                + planes[side][2] * planes[side][2]);
        planes[side][0] /= magnitude;
        planes[side][1] /= magnitude;
        planes[side][2] /= magnitude;
        planes[side][3] /= magnitude;
    }
}
