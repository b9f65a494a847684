package app.text;

/**
 * A piece of text used as a name or identifier: a tag, a key, a script source, compared by its
 * characters.
 */
public class Guid {
    public String text;

    public Guid() {
        this("");
    }

    public Guid(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }

    /**
     * Exact, case-sensitive comparison with the text; null never matches.
     */
    public boolean matches(String other) {
        return text != null && text.equals(other);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Same text as the other id; a null other never matches.
     */
    public boolean isEqual(Guid other) {
        return other != null && text != null && text.equals(other.text);
    }

    /**
     * A separate id with the same text; null gives null.
     */
    public static Guid copy(Guid guid) {
        return guid == null ? null : new Guid(guid.text);
    }
}
