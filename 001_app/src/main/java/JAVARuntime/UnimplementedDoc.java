package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a script-API class or member whose documentation is not written yet.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UnimplementedDoc {
}
