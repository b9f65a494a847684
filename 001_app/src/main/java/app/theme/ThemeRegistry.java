/*
 * Holds the fixed list of themes and the shared asset set, and looks up themes by name.
 */
package app.theme;

import app.text.Guid;
import themes.ClassicTheme;
import themes.DarkTheme;
import themes.FlatTheme;
import themes.GreenTheme;

public class ThemeRegistry {
    public static final Guid DEFAULT_NAME = new Guid("Default");
    /**
     * The theme textures every theme picks its sprites from; loadAssets fills them on the GL
     * thread.
     */
    public static final ThemeAssets assets = new ThemeAssets();

    public static final Theme[] THEMES = new Theme[] {
            new Theme(),
            new DarkTheme(),
            new GreenTheme(),
            new ClassicTheme(),
            new FlatTheme()
    };

    /**
     * Linear scan in THEMES order where the first match wins; an unknown name yields a fresh base
     * Theme rather than null, so callers need no null check.
     */
    public static Theme findTheme(Guid name) {
        for (int i = 0; i < THEMES.length; ++i) {
            final Theme t = THEMES[i];

            if (t.getDefaultName().matches(name)) {
                return t;
            }
        }

        return new Theme();
    }
}
