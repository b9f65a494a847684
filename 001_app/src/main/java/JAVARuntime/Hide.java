package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keeps a public field out of the inspector.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Hide {
}
