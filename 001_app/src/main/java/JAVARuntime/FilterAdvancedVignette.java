/*
 * Wraps a built-in AdvancedVignette filter, on the camera the filter itself reports.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;

/**
 * Script-side wrapper of the built-in AdvancedVignette filter.
 */
public class FilterAdvancedVignette extends CameraFilter {

    public FilterAdvancedVignette(AdvancedVignette filter) {
        super(filter, filter.camera);
        // Overrides the base default of JavaFilter.
        this.type = Type.AdvancedVignette;
    }
}
