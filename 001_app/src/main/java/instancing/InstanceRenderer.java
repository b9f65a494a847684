package instancing;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

/**
 * What a batch draws: its merged vertex (set by upload) with the material of its source.
 */
public class InstanceRenderer {
    public Vertex vertex;
    public Material source;

    public void setSource(Material source) {
        this.source = source;
    }
}
