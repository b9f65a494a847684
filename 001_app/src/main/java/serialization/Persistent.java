package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field saved with its object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Persistent {
}
