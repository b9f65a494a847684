package JAVARuntime;

/**
 * Base of the debug shapes scripts queue for one frame through Renderer.RenderLists.addGizmo;
 * the queue is cleared after every frame.
 */
@ClassCategory(cat = "Debug")
public class GizmoElement {
}
