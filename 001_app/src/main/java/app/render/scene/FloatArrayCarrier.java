/*
 * Holds a caller's float array by reference, without copying it.
 */
package app.render.scene;

public class FloatArrayCarrier {
    public float[] values;

    public FloatArrayCarrier (float[] values) {
        this.values = values;
    }
}
