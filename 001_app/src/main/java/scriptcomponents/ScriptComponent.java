package scriptcomponents;

/**
 * A component that a script class provides, known by the script's full class name.
 */
public interface ScriptComponent {
    String getClassName();
}
