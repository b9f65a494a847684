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
     * The number of characters; 0 for no text.
     */
    public int length() {
        return text == null ? 0 : text.length();
    }

    public char charAt(int index) {
        return text.charAt(index);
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

    /**
     * The text cut at each occurrence of separator (taken literally), as guids; trailing empty
     * pieces are dropped, as String.split does.
     */
    public Guid[] split(String separator) {
        String[] parts = (text == null ? "" : text).split(java.util.regex.Pattern.quote(separator));
        Guid[] result = new Guid[parts.length];
        for (int i = 0; i < parts.length; i++) result[i] = new Guid(parts[i]);
        return result;
    }

    /**
     * Adds the other guid's text at the end of this one.
     */
    public void append(Guid other) {
        if (other != null) appendText(other.text);
    }

    /**
     * Adds str at the end of the text.
     */
    public void appendText(String str) {
        if (str == null) return;
        text = text == null ? str : text + str;
    }
}
