package sui;

import app.layout3.LayoutManager;
import app.scene2.EngineState;
import app.ui.ControllerComponent;
import app.ui3.UiTraversal;

import render.scene.SceneRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SUI frame: lays out the rects under every registered controller, updates their
 * screen transforms, then collects and draws the widgets. Layout comes first, so offsets that
 * components add with moveBy are applied by the transform pass of the same frame.
 */
public class SuiRenderer {
    /**
     * Controllers register themselves on every attach and leave on detach or destroy.
     */
    public final List<ControllerComponent> controllers = new ArrayList<>();
    public final LayoutManager layoutManager = new LayoutManager();
    public final UiTraversal traversal = new UiTraversal();
    public final SceneRenderer sceneRenderer = new SceneRenderer();
    /**
     * Snapshot of controllers for one frame, so components may register while it runs.
     */
    public final List<ControllerComponent> frameControllers = new ArrayList<>();

    /**
     * Adds a controller once; repeated registrations are ignored.
     */
    public void add(ControllerComponent controller) {
        synchronized (controllers) {
            if (!controllers.contains(controller)) {
                controllers.add(controller);
            }
        }
    }

    public void remove(ControllerComponent controller) {
        synchronized (controllers) {
            controllers.remove(controller);
        }
    }

    /**
     * Called when the GL surface is created: controllers of the previous surface are dropped;
     * live ones register again on their next attach.
     */
    public void init() {
        synchronized (controllers) {
            controllers.clear();
        }
        sceneRenderer.init();
    }

    public void render() {
        frameControllers.clear();
        synchronized (controllers) {
            frameControllers.addAll(controllers);
        }
        layoutManager.layout(frameControllers);
        if (EngineState.currentWorld != null) {
            traversal.traverseRoots();
        }
        sceneRenderer.updateMasks();
        sceneRenderer.renderFrame();
    }
}
