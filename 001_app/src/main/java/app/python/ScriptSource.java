/*
 * Loads one script file by path and keeps its transpiled forms. reload reads the text with
 * AssetLoader, takes a "# Menu:" comment as the menu name, runs PythonToLuaTranspiler, records the
 * name of each public-marked assignment in functions, keeps the transpiled lines, and stores the
 * text with the public markers removed as the module. An atomic loading flag makes a reload that
 * overlaps a running one return at once. Empty text, or empty transpiled output, leaves a new
 * Guid() as the module and null lines.
 */
package app.python;

import assets.AssetLoader;
import app.text.Guid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class ScriptSource {
    public Guid parsedSource;
    public Guid parsedModule;
    public Guid[] lines;
    public String path = "";
    public String menuName = "";
    public final List<Guid> functions = new ArrayList<>();
    public final AtomicBoolean loading = new AtomicBoolean();

    public void reload() {
        // compareAndSet lets one reload run at a time; a concurrent call returns without waiting,
        // and the finally block clears the flag on every exit.
        if (!loading.compareAndSet(false, true))
            return;
        try {
            String txt = AssetLoader.readText(path);
            if (txt == null || txt.isEmpty()) {
                parsedModule = new Guid();
                lines = null;
                return;
            }
            parsedSource = new Guid(txt);
            // functions is cleared only after the text proves non-empty, so an empty file keeps
            // the previous list.
            functions.clear();

            if (parsedSource == null || parsedSource.isEmpty()) {
                parsedModule = new Guid();
                lines = null;
                return;
            }
            Guid[] sourceLines = parsedSource.split("\n");
            for (int i = 0; i < sourceLines.length; i++) {
                String line = sourceLines[i].toString().trim();
                if (line.startsWith("#")) {
                    if (line.contains("# Menu:")) {
                        // Only the first "# Menu:" comment counts, and the name keeps whatever
                        // follows the tag, leading space included: "# Menu: Tools" gives " Tools".
                        // Without such a comment, menuName keeps its earlier value.
                        String menuName = line.replace("# Menu:", "");
                        setMenuName(menuName);
                        break;
                    }
                }
            }

            PythonToLuaTranspiler transpiler = new PythonToLuaTranspiler(parsedSource.toString());
            transpiler.convertScript();
            String out = transpiler.getOutput();
            if (out == null || out.isEmpty()) {
                parsedModule = new Guid();
                lines = null;
                return;
            }
            // From here parsedSource holds the Lua output rather than the original text, so
            // getSource returns the transpiled code.
            parsedSource = new Guid(out);// to parse lines

            sourceLines = parsedSource.split("\n");
            if (sourceLines != null) {
                for (int i = 0; i < sourceLines.length; i++) {
                    String line = sourceLines[i].toString();
                    if (line == null)
                        continue;
                    line = line.trim();
                    // "public score = 0 -- @LINE-REF-NUMBER[3]" adds "score"; if the line has no
                    // "=", substring throws and the error is only printed.
                    if (line.startsWith("public ")) {
                        try {
                            line = line.replace("public ", "");
                            int eq = line.indexOf("=");
                            line = line.substring(0, eq).trim();
                            functions.add(new Guid(line));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // lines keeps the markers and the public prefixes; only the module text has the
            // prefixes removed.
            lines = sourceLines;


            String parser = stripPublic(parsedSource.toString());

            if (parser == null || parser.isEmpty()) {
                parsedModule = new Guid();
                lines = null;
                return;
            }

            parsedModule = new Guid(parser);

        } finally {
            loading.set(false);
        }
    }

    public String getMenuName() {
        return this.menuName;
    }

    public Guid getSource() {
        return parsedSource;
    }

    public String getPath() {
        return path;
    }
    public List<Guid> getFunctions() {
        return functions;
    }


    public Guid getModule() {
        return parsedModule;
    }

    public Guid[] getLines() {
        return lines;
    }

    // removes "public " markers that are not inside string literals
    public final String stripPublic(String code) {
        // The lookahead requires an even number of quotes after the match, so it only removes
        // markers outside string literals; (?i) makes it match any letter case.
        return Pattern.compile("(?i)\\bpublic \\b(?=(?:[^\"\\\\]*\"[^\"\\\\]*\")*[^\"\\\\]*$)")
                .matcher(code)
                .replaceAll("");
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * The path must be set before reload, because reload reads from it.
     */
    public void loadPath(String path) {
        this.path = path;
        reload();
    }
}
