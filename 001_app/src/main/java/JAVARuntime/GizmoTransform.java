package JAVARuntime;

/**
 * A gizmo placed by its own position, rotation and scale, drawn in the colour it returns.
 */
@ClassCategory(cat = "Debug")
public class GizmoTransform extends GizmoElement {
    private Vector3 position;
    private Quaternion rotation;
    private Vector3 scale;
    private transient Color color = new Color();
    private transient Object userPointer;
    private transient boolean scaleBasedCamera;

    public GizmoTransform() {
        this(new Vector3(), new Quaternion(), new Vector3(1f, 1f, 1f));
    }

    @MethodArgs(args = "position")
    public GizmoTransform(Vector3 position) {
        this(position, new Quaternion(), new Vector3(1f, 1f, 1f));
    }

    @MethodArgs(args = {"position", "rotation"})
    public GizmoTransform(Vector3 position, Quaternion rotation) {
        this(position, rotation, new Vector3(1f, 1f, 1f));
    }

    @MethodArgs(args = {"position", "rotation", "scale"})
    public GizmoTransform(Vector3 position, Quaternion rotation, Vector3 scale) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    /**
     * The same scale on the three axes.
     */
    @MethodArgs(args = "scale")
    public void setScale(float scale) {
        this.scale.instance.set(scale, scale, scale);
    }

    @HideGetSet
    public Color getColor() {
        return color;
    }

    @HideGetSet
    public Object getUserPointer() {
        return userPointer;
    }

    @HideGetSet
    @MethodArgs(args = "userPointer")
    public void setUserPointer(Object userPointer) {
        this.userPointer = userPointer;
    }

    /**
     * True when the gizmo keeps its size on screen whatever the camera distance.
     */
    @HideGetSet
    public boolean isScaleBasedCamera() {
        return scaleBasedCamera;
    }
}
