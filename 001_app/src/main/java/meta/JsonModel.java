package meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class stored as JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonModel {
}
