package catalog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose fields form a catalog the engine lists by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Catalog {
}
