/*
 * An Error, so it is unchecked and passes through catch (Exception) handlers; the message is
 * optional.
 */
package app.nio;

public class BufferError extends Error {

    public BufferError(){
        super();
    }

    public BufferError(String message) {
        super(message);
    }

}
