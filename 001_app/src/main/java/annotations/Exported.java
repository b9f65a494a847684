package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a script-API member that scripts see.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Exported {
}
