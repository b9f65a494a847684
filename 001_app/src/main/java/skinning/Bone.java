/*
 * Bone record holding a source bone id, its position in a skeleton's bone list and a matrix.
 */
package skinning;

import java.util.Arrays;

public class Bone {

    public int id;
    public int index;
    public float[] matrix;

    public Bone(){}

    /**
     * The matrix array is copied rather than shared, so writes to the copy leave the original
     * untouched.
     */
    public Bone copy() {
        Bone copy = new Bone();
        copy.id = id;
        copy.index = index;
        if (matrix != null) {
            copy.matrix = Arrays.copyOf(matrix, matrix.length);
        }
        return copy;
    }

    public int getIndex() {
        return index;
    }

    public float[] getMatrix() {
        return matrix;
    }

}
