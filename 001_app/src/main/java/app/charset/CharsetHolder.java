package app.charset;

import java.nio.charset.Charset;

/**
 * Base class for objects that keep a reference to a {@link Charset}.
 */
public abstract class CharsetHolder {

    /** The character set associated with this object. */
    public Charset charset;

    /**
     * Constructs a new {@link CharsetHolder} with the specified character set.
     *
     * @param charset the {@link Charset} to be bound to this holder
     */
    public CharsetHolder(Charset charset) {
        // Stored as given, with no null check. The public field can be replaced later.
        this.charset = charset;
    }
}
