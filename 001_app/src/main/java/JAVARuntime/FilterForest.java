package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Forest;

/**
 * Script-side wrapper of the built-in Forest filter.
 */
public class FilterForest extends CameraFilter {

    public FilterForest(Forest filter) {
        super(filter, filter.camera);
        this.type = Type.Forest;
    }
}
