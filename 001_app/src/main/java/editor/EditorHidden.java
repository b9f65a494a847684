package editor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keeps a field out of the editor's inspector.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EditorHidden {
}
