package instancing;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * One mesh placed at every item of a chunk, drawn with its material (the source).
 */
public class InstanceSlot {
    public final Material source;
    public final Vertex mesh;

    public InstanceSlot(Material source, Vertex mesh) {
        this.source = source;
        this.mesh = mesh;
    }

    public Material getSource() {
        return source;
    }

    public Vertex getMesh() {
        return mesh;
    }
}
