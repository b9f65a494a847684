package JAVARuntime;

/**
 * Base of the game's camera filter scripts; the menu path they appear under.
 */
public class CameraFilter {
    public String getFilterMenu() {
        return "";
    }
}
