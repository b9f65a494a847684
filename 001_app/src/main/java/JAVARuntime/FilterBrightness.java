package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;

/**
 * Script-side wrapper of the built-in Brightness filter.
 */
public class FilterBrightness extends CameraFilter {

    public FilterBrightness(Brightness filter) {
        super(filter, filter.camera);
        this.type = Type.Brightness;
    }
}
