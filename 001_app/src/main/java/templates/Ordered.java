package templates;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a template field whose place in the list is given by its Order.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Ordered {
}
