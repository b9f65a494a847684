package JAVARuntime;

/**
 * Script-side view of a mesh.
 */
public class Vertex {
    public transient com.evnerio.granny7.Engines.Engine.Vertex.Vertex instance;

    public Vertex(com.evnerio.granny7.Engines.Engine.Vertex.Vertex instance) {
        this.instance = instance;
    }

    /**
     * How a mesh raycast picks its hit: FirstHit takes the first triangle hit in list order,
     * ClosestPoint the nearest one.
     */
    public enum RayMode {
        FirstHit, ClosestPoint
    }
}
