/*
 * Fixed-result script hooks: isEnabled reports false, apply and log do nothing, and find returns
 * null.
 */
package app.script;

public class ScriptBridge {
    public static boolean isEnabled() {
        return false;
    }

    public static void apply(ProfilerSample sample) {

    }

    public static void log(String message) {

    }

    public static ProfilerSample find(String message) {
        return null;
    }
}
