package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.CBS;

/**
 * Script-side wrapper of the built-in CBS filter.
 */
public class FilterCBS extends CameraFilter {

    public FilterCBS(CBS filter) {
        super(filter, filter.camera);
        this.type = Type.CBS;
    }
}
