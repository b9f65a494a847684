/*
 * Base type whose update does nothing unless a subclass overrides it.
 */
package app.profile;

public class Refreshable {
    public void update() {

    }
}
