/*
 * Deprecated one-method callback that is given a RenderStats instance and a Context on attach.
 */
package listeners;

import android.content.Context;

import engine.RenderStats;

@Deprecated
public interface AttachCallback {

    void onAttach(RenderStats instance, Context context);

}
