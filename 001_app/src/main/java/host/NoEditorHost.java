/*
 * Host used before an editor exists. Screen size, rotation and version code are 0, editor and
 * debug checks are false, and getActivity, getMode, getGLSurfaceView and getContext throw
 * RuntimeException. getAssets2 reaches assets only through getContext, and runOnUiThread2 goes
 * through getActivity when called off the main thread.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import com.evnerio.granny7.Engines.Engine.Renders.OGLSurfaceView;

public class NoEditorHost implements EngineHostApi {

	@Override
	public boolean isInEditor() {
		return false;
	}

	@Override
	public boolean isEditorOpen() {
		return false;
	}

	@Override
	public int getDisplayRotation() {
		return 0;
	}

	@Override
	public void onEditorClosed() {
		// No need here
	}

	@Override

	public int getScreenWidth() {
		return 0;
	}

	@Override
	public int getScreenHeight() {
		return 0;
	}

	@Override
	public boolean isOnMainThread() {
		// Compares the main Looper's thread with the caller's thread; any exception is printed and
		// the method falls through to false.
		try { return Looper.getMainLooper().getThread() == Thread.currentThread(); }
		catch (Exception e) { e.printStackTrace(); }
		return false;
	}

	@Override
	public boolean isDebuggable() {
		return false;
	}


	@Override
	public Activity getActivity() {
		throw new RuntimeException("Not supported before editor opens!");
	}

	@Override
	public AssetManager getAssets2() {
		return getContext().getAssets();
	}

	@Override
	public String getAppPackage() {
		return "com.example.game";
	}

	@Override
	public EngineHost.Mode getMode() {
		throw new RuntimeException("Not supported before editor opens!");
	}

	@Override
	public OGLSurfaceView getGLSurfaceView() {
		throw new RuntimeException("Not supported before editor opens!");
	}

	@Override
	public void runOnUiThread2(Runnable a) {
		// On the main thread the runnable runs inline and finishes before this call returns.
		if (isOnMainThread()) a.run();
		else getActivity().runOnUiThread(a);
	}

	@Override
	public int getVersionCode() {
		return 0;
	}

	@Override
	public Context getContext() {
		throw new RuntimeException("Not supported before editor opens!");
	}
}
