package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Rose;

/**
 * Script-side wrapper of the built-in Rose filter.
 */
public class FilterRose extends CameraFilter {

    public FilterRose(Rose filter) {
        super(filter, filter.camera);
        this.type = Type.Rose;
    }
}
