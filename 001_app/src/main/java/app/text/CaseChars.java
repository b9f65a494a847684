package app.text;

public class CaseChars {


    /**
     * Some characters uppercase to different chars but share a lowercase form, hence the final
     * check.
     */
    public static boolean charsEqualIgnoreCase(char c1, char c2) {
        if (c1 == c2) return true;

        // convert to uppercase first
        char u1 = Character.toUpperCase(c1);
        char u2 = Character.toUpperCase(c2);

        if (u1 == u2) return true;

        // then convert to lowercase
        return Character.toLowerCase(u1) == Character.toLowerCase(u2);
    }
}
