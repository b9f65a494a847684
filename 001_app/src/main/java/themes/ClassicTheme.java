package themes;

import app.text.Guid;
import app.theme.Theme;

/**
 * The "Classic" UI theme, found by name in ThemeRegistry.
 */
public class ClassicTheme extends Theme {
    public static final Guid NAME = new Guid("Classic");

    @Override
    public Guid getDefaultName() {
        return NAME;
    }
}
