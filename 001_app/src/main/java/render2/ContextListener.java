/*
 * Single-method callback that is handed an Android Context by its caller.
 */
package render2;

import android.content.Context;

public interface ContextListener {
    void onContextReady(Context context);
}
