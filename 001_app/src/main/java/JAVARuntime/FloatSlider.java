package JAVARuntime;

/**
 * A float kept between a minimum and a maximum, shown as a slider in the inspector.
 */
@ClassCategory(cat = {"Values"})
public class FloatSlider {
    public float value;
    public float min;
    public float max;

    public FloatSlider(float value, float min, float max) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Stores the value clamped to [min, max].
     */
    public void setValue(float value) {
        this.value = java.lang.Math.max(min, java.lang.Math.min(max, value));
    }
}
