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

    public void set(String text) {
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
     * Same text as the other guid; a null guid never matches.
     */
    public boolean matches(Guid other) {
        return equalsGuid(other);
    }

    public boolean equalsGuid(Guid other) {
        return other != null && matches(other.text);
    }

    @Override
    public Guid clone() {
        return new Guid(text);
    }

    public static Guid copyOf(Guid guid) {
        return guid == null ? null : guid.clone();
    }

    public static String asString(Guid guid) {
        return guid == null ? null : guid.text;
    }
}
