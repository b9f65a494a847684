package JAVARuntime;

/**
 * A button shown in the inspector among an object's properties; pressing it calls the listener.
 * The listener is not saved.
 */
public class PropertiesButton {
    public transient PropertiesButtonListener listener;

    public PropertiesButton(PropertiesButtonListener listener) {
        this.listener = listener;
    }
}
