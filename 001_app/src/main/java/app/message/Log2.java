package app.message;

import android.util.Log;

/**
 * The engine's log helper: messages go to the Android log under the engine's tag.
 */
public class Log2 {
    public static final String TAG = "Engine";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
