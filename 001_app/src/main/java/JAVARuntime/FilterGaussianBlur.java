package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur;

/**
 * Script-side wrapper of the built-in GaussianBlur filter.
 */
public class FilterGaussianBlur extends CameraFilter {

    public FilterGaussianBlur(GaussianBlur filter) {
        super(filter, filter.camera);
        this.type = Type.GaussianBlur;
    }
}
