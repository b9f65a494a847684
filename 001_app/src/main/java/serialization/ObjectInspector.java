package serialization;

/**
 * The inspector's view of a class, by its handler.
 */
public class ObjectInspector {
    public final InspectorHandler handler;

    public ObjectInspector(InspectorHandler handler) {
        this.handler = handler;
    }
}
