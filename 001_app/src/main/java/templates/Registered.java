package templates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field of a template catalog whose value is registered as a template.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Registered {
}
