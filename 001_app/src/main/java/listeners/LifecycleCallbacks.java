/*
 * Deprecated callback set for attach, detach and update events, each given a RenderStats instance
 * and a Context, and it also declares a public clone.
 */
package listeners;

import android.content.Context;

import engine.RenderStats;

@Deprecated
public interface LifecycleCallbacks {

    void onAttach(RenderStats instance, Context context);

    void onDetach(RenderStats instance, Context context);

    void onUpdate(RenderStats instance, Context context);

    Object clone();

}
