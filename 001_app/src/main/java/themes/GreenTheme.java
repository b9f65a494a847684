package themes;

import app.text.Guid;
import app.theme.Theme;

/**
 * The "Green" UI theme, found by name in ThemeRegistry.
 */
public class GreenTheme extends Theme {
    public static final Guid NAME = new Guid("Green");

    @Override
    public Guid getDefaultName() {
        return NAME;
    }
}
