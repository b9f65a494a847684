package serialization;

import com.evnerio.granny7.Engines.Utils.Variable;

/**
 * How values of one class are saved as a Variable and restored from one.
 */
public interface GenericHandler {
    Class getCls();

    String getFullName();

    boolean isRestorable();

    Object newInstance(SerializationContext context);

    Object restore(Variable variable, SerializationContext context);

    Variable save(String name, Object value, SerializationContext context);
}
