package instancing;

import com.evnerio.granny7.Engines.Engine.Material.Material;

/**
 * The instances of one slot within a chunk, combined into one batch drawn with source.
 */
public class InstanceGroup {
    public final Material source;
    public final InstanceBatch batch = new InstanceBatch();

    public InstanceGroup(Material source) {
        this.source = source;
    }

    public InstanceBatch getBatch() {
        return batch;
    }
}
