package shader;

/**
 * Receives the program log and the error log when buildProgramReporting rejects a link.
 */
public interface LinkErrorListener {

    /**
     * @param program the program log.
     * @param error the program error log.
     */
    public void onError(String program, String error);
}
