package instancing;

import com.evnerio.granny7.Engines.Engine.Material.Material;

/**
 * The material of a batch's source; the batch's merged vertex is its buffer (getBuffer).
 */
public class InstanceRenderer {
    public Material source;

    public void setSource(Material source) {
        this.source = source;
    }
}
