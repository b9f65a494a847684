package app.vertex;

/**
 * Thrown when vertex data can't be loaded, for example when the file is corrupted
 * or is not a vertex data file.
 */
public class LoadException extends RuntimeException
{
    /**
     * Constructs a new {@code LoadException} with the current stack trace and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     */
    public LoadException(String detailMessage)
    {
        // Unchecked, so no throws clause is needed. VertexFileIO's read methods catch it and
        // return null instead.
        super(detailMessage);
    }

    /**
     * Constructs a new {@code LoadException} with the current stack trace, the specified detail message and the
     * specified cause.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public LoadException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code LoadException} with the current stack trace and the specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     */
    public LoadException(Throwable throwable)
    {
        // As with any RuntimeException built from a cause, the message becomes the cause's
        // toString, or null when the cause is null.
        super(throwable);
    }

    /**
     * Constructs a new {@code LoadException} with the current stack trace and no message.
     */
    public LoadException()
    {
        super();
    }
}
