package themes;

import app.text.Guid;
import app.theme.Theme;

/**
 * The "Dark" UI theme, found by name in ThemeRegistry.
 */
public class DarkTheme extends Theme {
    public static final Guid NAME = new Guid("Dark");

    @Override
    public Guid getDefaultName() {
        return NAME;
    }
}
