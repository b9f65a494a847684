package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Flora;

/**
 * Script-side wrapper of the built-in Flora filter.
 */
public class FilterFlora extends CameraFilter {

    public FilterFlora(Flora filter) {
        super(filter, filter.camera);
        this.type = Type.Flora;
    }
}
