package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a script field the engine fills with the component of that type on the script's object.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoWired {
}
