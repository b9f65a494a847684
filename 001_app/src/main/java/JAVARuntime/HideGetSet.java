package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keeps a script-API field's getter and setter out of the documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HideGetSet {
}
