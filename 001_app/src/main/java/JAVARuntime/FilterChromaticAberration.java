/*
 * Wraps a built-in ChromaticAberration filter, on the camera the filter itself reports.
 */
package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration;

/**
 * Script-side wrapper of the built-in ChromaticAberration filter.
 */
public class FilterChromaticAberration extends CameraFilter {

    public FilterChromaticAberration(ChromaticAberration filter) {
        super(filter, filter.camera);
        // Replaces the JavaFilter default set by the field initializer.
        this.type = Type.ChromaticAberration;
    }
}
