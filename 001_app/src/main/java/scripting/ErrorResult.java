/*
 * A Result subclass that passes true to its parent and prefixes "Error " to both its error message
 * and its string form.
 */
package scripting;

import androidx.annotation.NonNull;

public class ErrorResult extends Result {
    public ErrorResult() {
        super(true);
    }

    /**
     * Fills the inherited message and code fields after the parent constructor has run.
     */
    public ErrorResult(String errorMessage, int errorCode) {
        super(true);
        this.message = errorMessage;
        this.code = errorCode;
    }

    @Override
    public String getErrorMessage() {
        return "Error " + super.getErrorMessage();
    }

    @Override
    @NonNull
    public String toString() {
        return "Error " + super.toString();
    }
}
