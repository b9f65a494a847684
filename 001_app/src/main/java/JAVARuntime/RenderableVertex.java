package JAVARuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * One mesh handed to a material shader script for a frame, with the objects that draw it.
 */
public class RenderableVertex {
    public Vertex vertex;
    public final List<RenderableObject> objects = new ArrayList<>();

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public void addObject(RenderableObject object) {
        objects.add(object);
    }
}
