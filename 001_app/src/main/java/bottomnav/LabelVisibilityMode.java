/*
 * Lists the integer label visibility mode codes as constants on a source-retained annotation,
 * which therefore does not exist at runtime.
 */
package bottomnav;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for possible label visibility modes.
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface LabelVisibilityMode {
  int LABEL_VISIBILITY_AUTO = -1;
  int LABEL_VISIBILITY_SELECTED = 0;
  int LABEL_VISIBILITY_LABELED = 1;
  int LABEL_VISIBILITY_UNLABELED = 2;
}
