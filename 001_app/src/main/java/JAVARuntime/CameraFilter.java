package JAVARuntime;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;

/**
 * Base of the game's camera filter scripts; the menu path they appear under. The engine also
 * wraps its built-in filters in subclasses of this, one per type.
 */
public class CameraFilter {

    /**
     * Which filter this wrapper stands for; scripts are JavaFilter.
     */
    public enum Type {
        JavaFilter, AdvancedVignette, Bloom, Brightness, CBS, ChromaticAberration, Contrast, Flora,
        Forest, GaussianBlur, Happy, NightForest, Pikmin, RadialFlare, Rose
    }

    public Type type = Type.JavaFilter;

    /**
     * The engine filter hosting a script; set by the engine before each hook runs.
     */
    public transient JavaFilter javaFilter;

    /**
     * The engine filter a built-in wrapper stands for.
     */
    public transient Filter engineFilter;

    /**
     * The engine camera the filter runs on.
     */
    public transient com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera camera;

    public CameraFilter() {
    }

    public CameraFilter(Filter engineFilter, com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera camera) {
        this.engineFilter = engineFilter;
        this.camera = camera;
    }

    public String getFilterMenu() {
        return "";
    }

    public void setFilterCamera(com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera camera) {
        this.camera = camera;
    }

    /**
     * Script hooks, run on the engine thread: start once before the first preDraw, preDraw
     * while the camera image is filtered, posDraw after it was put on the screen, onDestroy when
     * the filter is disposed.
     */
    public void start() {
    }

    public void preDraw() {
    }

    public void posDraw() {
    }

    public void onDestroy() {
    }
}
