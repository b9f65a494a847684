/*
 * Declares what a host supplies to EngineHost: platform objects, screen and rotation values,
 * editor state, build info and a UI-thread runner.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.evnerio.granny7.Engines.Engine.Renders.OGLSurfaceView;

public interface EngineHostApi {
	int getScreenWidth();

	int getScreenHeight();

	boolean isOnMainThread();

	Activity getActivity();

	AssetManager getAssets2();

	String getAppPackage();

	EngineHost.Mode getMode();

	OGLSurfaceView getGLSurfaceView();

	/**
	 * EngineHost routes all of its UI-thread work through this method.
	 */
	void runOnUiThread2(Runnable a);

	Context getContext();

	boolean isInEditor();

	boolean isEditorOpen();

	int getDisplayRotation();

	void onEditorClosed();

	boolean isDebuggable();

	int getVersionCode();
}
