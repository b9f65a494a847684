/*
 * Holds an untyped value together with an enabled flag that starts false. The accessors only read
 * and write these two public fields.
 */
package frame.budget;

public class ValueHolder {
    public Object value;
    public boolean enabled = false;

    public ValueHolder() {
    }

    public Object getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(Object value) {
        this.value = value;
    }
    
    
}
