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
}
