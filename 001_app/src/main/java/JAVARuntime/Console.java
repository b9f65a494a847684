package JAVARuntime;

import android.util.Log;

/**
 * The scripts' console: each line goes to the program's log under the tag "Console".
 */
public final class Console {
    public static final String TAG = "Console";

    public static void log(String text) {
        Log.i(TAG, String.valueOf(text));
    }

    /**
     * Logs the entry's title, then its message on the next line when it has one.
     */
    public static void log(JAVARuntime.Log log) {
        String body = log.message.body;
        Log.i(TAG, body == null ? log.message.title : log.message.title + "\n" + body);
    }
}
