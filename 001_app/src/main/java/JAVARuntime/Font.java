package JAVARuntime;

import app.font.LoadedFont;

/**
 * Script-side view of a loaded font (an asset path at one pixel size).
 */
public class Font {
    public transient LoadedFont instance;

    public Font(LoadedFont instance) {
        this.instance = instance;
    }
}
