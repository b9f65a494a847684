package serialization;

import com.evnerio.granny7.Engines.Utils.Variable;

/**
 * How the inspector shows, matches, saves and restores the values of one class.
 */
public interface InspectorHandler {
    String getSimpleName(SerializationContext context);

    boolean isRestorable();

    boolean match(String className, SerializationContext context);

    Object newInstance(SerializationContext context);

    Object restore(Variable variable, SerializationContext context);

    Variable save(String name, Object value, SerializationContext context);
}
