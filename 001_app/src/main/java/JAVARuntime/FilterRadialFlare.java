package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.RadialFlare;

/**
 * Script-side wrapper of the built-in RadialFlare filter.
 */
public class FilterRadialFlare extends CameraFilter {

    public FilterRadialFlare(RadialFlare filter) {
        super(filter, filter.camera);
        this.type = Type.RadialFlare;
    }
}
