package display;

/**
 * The display the UI and the screen image are laid out in.
 */
public class DisplayManager {
    public static Display current = new Display();
}
