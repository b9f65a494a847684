package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.Happy;

/**
 * Script-side wrapper of the built-in Happy filter.
 */
public class FilterHappy extends CameraFilter {

    public FilterHappy(Happy filter) {
        super(filter, filter.camera);
        this.type = Type.Happy;
    }
}
