package JAVARuntime;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A float read and written atomically: its bits are kept in an AtomicInteger.
 */
public final class AtomicFloat {
    public final AtomicInteger bits = new AtomicInteger();

    /**
     * The new value starts as 0.
     */
    public AtomicFloat() {
    }

    public AtomicFloat(float value) {
        set(value);
    }

    public float get() {
        return Float.intBitsToFloat(bits.get());
    }

    public void set(float value) {
        bits.set(Float.floatToIntBits(value));
    }

    @Override
    public String toString() {
        return Float.toString(get());
    }
}
