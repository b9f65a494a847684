package JAVARuntime;

/**
 * Told when its PropertiesButton is pressed in the inspector.
 */
public interface PropertiesButtonListener {
    void onClicked();
}
