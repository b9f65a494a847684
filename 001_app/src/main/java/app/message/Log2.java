package app.message;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Whether script errors are written to the log; when false, callers clear it instead.
     */
    public static boolean enabled = true;

    /**
     * The script error lines printed so far, oldest first.
     */
    public static final List<String> lines = new ArrayList<>();

    public static boolean isEnabled() {
        return enabled;
    }

    public static void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }

    /**
     * One log line as it is printed: the text without surrounding blanks.
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The source label of a message, e.g. tag("PYTHON") gives "[PYTHON]".
     */
    public static String tag(String name) {
        return "[" + name + "]";
    }

    /**
     * The stack trace of e, one line per entry.
     */
    public static List<String> stackTraceLines(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        List<String> result = new ArrayList<>();
        for (String line : writer.toString().split("\r?\n")) result.add(line);
        return result;
    }

    /**
     * Prints a multi-line error message: each line is kept in lines and goes to the error log.
     */
    public static void print(List<String> message) {
        synchronized (lines) {
            for (int i = 0; i < message.size(); i++) {
                lines.add(message.get(i));
                Log.e(TAG, message.get(i));
            }
        }
    }
}
