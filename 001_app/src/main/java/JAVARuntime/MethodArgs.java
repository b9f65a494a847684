package JAVARuntime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the parameters of a script-API method or constructor for the documentation and the editor.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodArgs {
    String[] args();
}
