package JAVARuntime;

/**
 * A test game camera filter script.
 */
public class Sepia extends CameraFilter {
    public String getFilterMenu() {
        return "Color";
    }
}
