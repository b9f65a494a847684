package scripting;

/**
 * A camera filter script in the filter menu: its class name, its menu path and its class.
 */
public class FilterItem {
    public String className;
    public String menuPath;
    public Class scriptClass;

    public FilterItem(String className, String menuPath, Class scriptClass) {
        this.className = className;
        this.menuPath = menuPath;
        this.scriptClass = scriptClass;
    }
}
