/*
 * Compares Guids with each other or with names by delegating to Guid.matches, and compares plain
 * strings; the name checks return false for a null Guid.
 */
package app.objectmatch;

import app.text.Guid;

public class EntityMatcher {

    /**
     * Needs a non-null a, since matches is called on it.
     */
    public boolean matches(Guid a, Guid b) {
        return a.matches(b);
    }

    public boolean hasName(Guid g, String name) {
        if (g == null) return false;
        return g.matches(name);
    }

    public boolean nameMatches(String a, Guid b) {
        if (b == null) return false;
        return b.matches(a);
    }

    public boolean equalStrings(String a, String b) {
        return a.equals(b);
    }
}
