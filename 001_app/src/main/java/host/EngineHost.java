/*
 * Gives engine code static access to the platform through one EngineHostApi held in the host
 * field. Every getter and UI-thread helper dereferences that field, so setHost must run before any
 * of them. runDelayed and runOnMainThread first hand work to RenderStats and then forward it to
 * the host's runOnUiThread2. showToast either shows at once or uses the same forwarding, depending
 * on the current thread.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Toast;

import render.RenderStats;

import frame.budget.Budget;

import com.evnerio.granny7.Engines.Engine.Renders.OGLSurfaceView;

public class EngineHost {

	@Deprecated
	public static EngineHostApi host;

	public enum Mode {InGame, OutOfApp}

	public static void runDelayed(float interval, Runnable a) {
		// The Budget wraps a step that forwards the runnable to the UI thread and returns false,
		// with interval as its second argument.
		RenderStats.schedule(new Budget(new Budget.Step() {
			@Override
			public boolean run() {
				runOnUiThread(a);
				return false;
			}
		}, interval));
	}

	public static Activity getActivity() {
		return host.getActivity();
	}

	public static AssetManager getAssets() {
		return host.getAssets2();
	}

	public static Context getContext() {
		return host.getContext();
	}

	public static Mode getMode() {
		return host.getMode();
	}

	public static String getAppPackage() {
		return host.getAppPackage();
	}

	public static View getGLSurfaceView() {
		return host.getGLSurfaceView();
	}

	/**
	 * Returns the same host object as getGLSurfaceView, typed as OGLSurfaceView so callers need no
	 * cast.
	 */
	public static OGLSurfaceView getGLSurfaceView2() {
		return host.getGLSurfaceView();
	}

	public static boolean isOnMainThread() {
		return host.isOnMainThread();
	}

	public static void runOnMainThread(Runnable a) {
		RenderStats.post(new JAVARuntime.Runnable() {
			@Override
			public void run() {
				runOnUiThread(a);
			}
		});
	}

	public static void runOnUiThread(Runnable a) {
		host.runOnUiThread2(a);
	}

	public static void setHost(EngineHostApi e) {
		host = e;
	}

	public static void startActivity2(Intent i) {
		host.getActivity().startActivity(i);
	}

	public static void startActivityOf(Class type) {
		host.getActivity().startActivity(new Intent(getContext(),type));
	}

	public static void showToast(String msg) {
		// The toast is shown directly only when already on the main thread; otherwise the same
		// call is handed to runOnUiThread.
		if (isOnMainThread()) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
		else runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EngineHost.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(String msg, boolean longduration) {
		if (isOnMainThread()) {
			Toast.makeText(getContext(), msg, longduration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EngineHost.getContext(), msg, longduration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
