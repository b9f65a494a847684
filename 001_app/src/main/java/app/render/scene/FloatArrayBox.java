/*
 * Holds a replaceable float array reference that is null until set; toString prints its elements,
 * or "null" when it is unset.
 */
package app.render.scene;

import java.util.Arrays;

public class FloatArrayBox {
    public float[] values = null;

    public FloatArrayBox () {}

    public FloatArrayBox (float[] values) { this.values = values; }

    public void setValues (float[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
