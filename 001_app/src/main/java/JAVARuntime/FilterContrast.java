package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Contrast;

/**
 * Script-side wrapper of the built-in Contrast filter.
 */
public class FilterContrast extends CameraFilter {

    public FilterContrast(Contrast filter) {
        super(filter, filter.camera);
        this.type = Type.Contrast;
    }
}
