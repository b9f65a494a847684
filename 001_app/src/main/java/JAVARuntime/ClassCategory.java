package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Files a script-API class under one or more categories of the documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassCategory {
    String[] cat();
}
