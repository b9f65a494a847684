package binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a shader binder or material class whose fields bind to shader uniforms.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bindable {
}
