/*
 * Routes a Callback by readiness: onReady runs at once when isReady holds, the callback waits in
 * the shared listeners list while isQueuing holds, and onUnavailable runs otherwise. isReady and
 * isQueuing both return false, so runWhenReady reaches onUnavailable.
 */
package app.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultHandler {

    public interface Callback {
        void onReady();
        void onUnavailable();
    }

    /**
     * Shared by every caller; adds lock the list itself, so any code reading or draining it must
     * hold the same monitor.
     */
    public static final List<Callback> listeners = new ArrayList<>();

    public static final int REQUEST_CODE = 111;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public static boolean isReady() {
        return false;
    }

    public static boolean isQueuing() {
        return false;
    }

    public static void runWhenReady(final Callback callback) {
        if (isReady()) {
            callback.onReady();
        } else if (isQueuing()) {
            // Queued callbacks wait in the list.
            synchronized (listeners) {
                listeners.add(callback);
            }
        } else {
            // Neither ready nor queued: report it as unavailable.
            callback.onUnavailable();
        }
    }
}
