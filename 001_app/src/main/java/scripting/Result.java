package scripting;

/**
 * The outcome of a script operation: whether it failed, with a message and a code.
 */
public class Result {
    public final boolean error;
    public String message = "";
    public int code;

    public Result(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return message + " (" + code + ")";
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
