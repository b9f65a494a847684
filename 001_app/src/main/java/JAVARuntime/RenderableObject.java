package JAVARuntime;

/**
 * One object that draws a RenderableVertex: its component, its model matrix and whether it is
 * inside the camera's view.
 */
public class RenderableObject {
    public final Component component;
    public final float[] matrix;
    public final boolean visible;

    public RenderableObject(Component component, float[] matrix, boolean visible) {
        this.component = component;
        this.matrix = matrix;
        this.visible = visible;
    }
}
