package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows a field in the inspector without letting it be edited.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadOnly {
}
