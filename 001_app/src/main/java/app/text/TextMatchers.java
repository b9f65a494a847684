package app.text;

public abstract class TextMatchers {
    /**
     * Each call returns a new TextScanner over str, so nothing is shared.
     */
    public static TextScanner scannerFor(String str) {
        return new TextScanner(str);
    }
}
