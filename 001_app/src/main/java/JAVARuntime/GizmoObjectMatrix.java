package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * A gizmo drawn with a mesh under a model matrix; a null vertex draws nothing.
 */
@ClassCategory(cat = "Debug")
public class GizmoObjectMatrix extends GizmoElement {
    public transient Vertex vertex;

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }
}
