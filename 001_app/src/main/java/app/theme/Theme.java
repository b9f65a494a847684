/*
 * Base theme that takes its sprite from the ThemeAssets passed in and answers to
 * ThemeRegistry.DEFAULT_NAME.
 */
package app.theme;

import texture.ReferencedObject;
import app.text.Guid;

public class Theme {
    public ReferencedObject extractSprite(ThemeAssets assets) {
        return assets.getSprite();
    }

    public Guid getDefaultName() {
        return ThemeRegistry.DEFAULT_NAME;
    }
}
