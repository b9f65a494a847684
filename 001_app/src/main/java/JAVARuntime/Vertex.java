package JAVARuntime;

/**
 * Script-side view of a mesh.
 */
public class Vertex {
    public transient com.evnerio.granny7.Engines.Engine.Vertex.Vertex instance;

    public Vertex(com.evnerio.granny7.Engines.Engine.Vertex.Vertex instance) {
        this.instance = instance;
    }
}
