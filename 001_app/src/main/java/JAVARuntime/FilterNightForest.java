package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.NightForest;

/**
 * Script-side wrapper of the built-in NightForest filter.
 */
public class FilterNightForest extends CameraFilter {

    public FilterNightForest(NightForest filter) {
        super(filter, filter.camera);
        this.type = Type.NightForest;
    }
}
