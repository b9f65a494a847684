package callbacks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a script-API member or constructor by its detail level in the documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LodLevel {
}
