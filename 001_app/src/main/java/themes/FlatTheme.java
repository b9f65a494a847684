package themes;

import app.text.Guid;
import app.theme.Theme;

/**
 * The "Flat" UI theme, found by name in ThemeRegistry.
 */
public class FlatTheme extends Theme {
    public static final Guid NAME = new Guid("Flat");

    @Override
    public Guid getDefaultName() {
        return NAME;
    }
}
