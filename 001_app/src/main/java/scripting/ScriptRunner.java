package scripting;

import android.util.Log;

import callbacks.Task;

/**
 * Runs script hooks on the calling thread. An exception thrown by the script is logged and does
 * not reach the engine, so the frame goes on.
 */
public class ScriptRunner {
    public static final String TAG = "ScriptRunner";

    public static void execute(Task task) {
        if (task == null) return;
        try {
            task.run();
        } catch (Exception e) {
            Log.e(TAG, "Script task failed", e);
        }
    }
}
