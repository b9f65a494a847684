package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Places a field or member in the inspector and the script documentation: lower idx first.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    int[] idx();
}
