package JAVARuntime;

/**
 * Base of the settings objects the inspector shows and edits in place.
 */
public class InspectorMemory {
}
