package JAVARuntime;

/**
 * A gizmo drawn with an object's shape under its own position, rotation and scale.
 */
@ClassCategory(cat = "Debug")
public class GizmoObject extends GizmoTransform {
}
