/*
 * Runs a user script class as a camera filter. The script instance is created by class name
 * through AssetRoot.scripts, and before each script call it is given this filter, its type and the
 * camera. prepare queues the script's posDraw, and onRender queues start (first time only)
 * followed by preDraw. Both go through ScriptRunner, and only once RenderStats.frameCount is above
 * 10. While no instance exists, each of those calls asks for one again. The disposed flag lets a
 * dispose that arrives before the instance still end in onDestroy.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.CameraFilter;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evnerio.granny7.Engines.Utils.Variable;

import app.render2.Framebuffer;

import core.RenderStats;

import callbacks.FilterCallback;
import callbacks.Task;

import core.AssetRoot;

import variables.AttributeSet2;

import java.util.List;

import inspector.Inspectable;

import scripting.ScriptRunner;

public class JavaFilter extends Filter {

	public static final String TYPE_NAME = "JavaFilter";
	@Inspectable
	public String className;
	/**
	 * Null until the script has been instantiated; prepare, onRender and dispose each branch on
	 * it.
	 */
	public transient CameraFilter cameraFilterInstance;
	public transient Class filterClass;
	@Inspectable
	public List<Variable> global_variables = null;

	/**
	 * Message from the last failed instantiation; cleared when a later one succeeds.
	 */
	public String loadError;
	/**
	 * Set by the pre-draw task after the script's start has run, so start runs only once.
	 */
	public transient boolean started = false;
	/**
	 * Records a dispose that came while the instance was still missing. It is reset whenever
	 * prepare or onRender requests a load again.
	 */
	private transient boolean disposed = false;
	public transient Task preDrawTask;
	public transient Task postDrawTask;
	public transient Task destroyTask;

	public JavaFilter(String className, CameraFilter cameraFilterInstance, Class filterClass) {
		super(TYPE_NAME);
		this.className = className;
		this.cameraFilterInstance = cameraFilterInstance;
		this.filterClass = filterClass;
	}

	@Override
	public String getName() {
		// Reports the script class name rather than TYPE_NAME.
		return className;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The instance is re-linked to this filter and camera before onDestroy runs. Link failures
		// are swallowed, so the destroy task still runs.
		if (cameraFilterInstance != null) {
			try {
				cameraFilterInstance.javaFilter = this;
				cameraFilterInstance.type = CameraFilter.Type.JavaFilter;
				cameraFilterInstance.setFilterCamera(camera);
			} catch (Exception e) {
			}
			// With no instance, dispose marks the filter so a pending load runs onDestroy when it arrives.
			ScriptRunner.execute(getDestroyTask());
		} else {
			disposed = true;
		}
	}

	@Override
	public void prepare(Framebuffer capture, Camera camera) {
		super.prepare(capture, camera);
		if (cameraFilterInstance != null) {

			try {
				cameraFilterInstance.javaFilter = this;
				cameraFilterInstance.type = CameraFilter.Type.JavaFilter;
				cameraFilterInstance.setFilterCamera(camera);
			} catch (Exception e) {
			}

			// Script callbacks are held back during the first frames: at frameCount 10 nothing
			// runs, and from 11 on, posDraw is queued on every prepare.
			if (RenderStats.frameCount > 10) {
				ScriptRunner.execute(getPostDrawTask());
			}

		} else {
			// Clearing disposed here means that a dispose followed by another prepare will no
			// longer destroy the instance when it arrives.
			disposed = false;
			loadFilter();
		}
	}

	@Override
	public void onRender(Framebuffer capture, Camera camera) {
		super.onRender(capture, camera);
		if (cameraFilterInstance != null) {
			try {
				cameraFilterInstance.javaFilter = this;
				cameraFilterInstance.type = CameraFilter.Type.JavaFilter;
				cameraFilterInstance.setFilterCamera(camera);
			} catch (Exception e) {
			}

			// preDraw uses the same frame gate as posDraw in prepare.
			if (RenderStats.frameCount > 10) {
				ScriptRunner.execute(getPreDrawTask());
			}
		} else {
			disposed = false;
			loadFilter();
		}
	}

	@Override
	public void onReset() {
		super.onReset();

	}

	@Override
	public CameraFilter getCameraFilter() {
		return cameraFilterInstance;
	}


	/**
	 * Each task is created once and reused. It reads cameraFilterInstance when it runs, so it
	 * calls whatever instance is current at that moment.
	 */
	public Task getDestroyTask() {
		if (destroyTask == null) {
			destroyTask = new Task() {
				@Override
				public void run() {
					cameraFilterInstance.onDestroy();
				}
			};
		}
		return destroyTask;
	}
	public Task getPostDrawTask() {
		if (postDrawTask == null) {
			postDrawTask = new Task() {
				@Override
				public void run() {
					cameraFilterInstance.posDraw();
				}
			};
		}
		return postDrawTask;
	}

	public Task getPreDrawTask() {
		if (preDrawTask == null) {
			preDrawTask = new Task() {
				@Override
				public void run() {
					// The first pre-draw run starts the script before its first preDraw.
					if (!started) {
						cameraFilterInstance.start();
						started = true;
					}
					cameraFilterInstance.preDraw();
				}
			};
		}
		return preDrawTask;
	}

	public final void applyGlobalVariables() {
		if (global_variables != null) {
			// Copies the stored inspector variables onto the instance using its class; skipped
			// when none were stored.
			AttributeSet2.applyVariables(global_variables, filterClass, cameraFilterInstance);

		}
	}


	public void loadFilter() {
		// A request is made only while there is no instance. The callback fills in the instance,
		// class and error fields.
		if (cameraFilterInstance == null) {
			AssetRoot.scripts.instantiateScript(className, new FilterCallback() {

				@Override
				public void onFilterReady(CameraFilter newInstance, Class clazz) {
					// A reply that lacks the instance or the class is ignored, so the filter
					// requests again on the next prepare or onRender.
					if (newInstance == null || clazz == null)
						return;
					cameraFilterInstance = newInstance;
					filterClass = clazz;
					loadError = null;

					// Register camera
					try {
						newInstance.javaFilter = JavaFilter.this;
						newInstance.type = CameraFilter.Type.JavaFilter;
						newInstance.setFilterCamera(camera);
					} catch (Exception e) {

					}

					applyGlobalVariables();
					// A dispose that came during loading is honored now by running onDestroy on
					// the new instance.
					if (disposed) {
						ScriptRunner.execute(getDestroyTask());
					}
				}

				@Override
				public void onError(String message) {
					loadError = message;
				}

			});
		}
	}

}
