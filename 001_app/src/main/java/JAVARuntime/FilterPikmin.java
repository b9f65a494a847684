package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin;

/**
 * Script-side wrapper of the built-in Pikmin filter.
 */
public class FilterPikmin extends CameraFilter {

    public FilterPikmin(Pikmin filter) {
        super(filter, filter.camera);
        this.type = Type.Pikmin;
    }
}
