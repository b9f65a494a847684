package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;

/**
 * Script-side wrapper of the built-in Bloom filter.
 */
public class FilterBloom extends CameraFilter {

    public FilterBloom(Bloom filter) {
        super(filter, filter.camera);
        this.type = Type.Bloom;
    }
}
