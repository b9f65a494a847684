package annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that must keep its name when the app is shrunk, because it is reached by name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepAnnotation {
}
