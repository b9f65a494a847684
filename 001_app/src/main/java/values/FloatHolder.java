package values;

/**
 * A mutable float, shared between a caller and the tasks it submits.
 */
public class FloatHolder extends Number {
    private volatile float value;

    public FloatHolder() {
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        this.value = value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }
}
