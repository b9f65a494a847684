/*
 * Turns errors from the transpiled Lua back into readable form: it reads the last line of an
 * exception message and the "-- @LINE-REF-NUMBER[n]" markers that PythonToLuaTranspiler appends to
 * each output line.
 */
package app.python;

import math.MathUtil;

public class LuaErrors {
    public static String stripLineRefs(String in) {
        return in.replaceAll("-- @LINE-REF-NUMBER\\[\\d+\\]", "").trim();
    }

    /**
     * Takes the text between the first colon and the next space on the message's last line, parses
     * it with MathUtil.parseInt, and shifts it to a 0-based line clamped to at least 0; it returns
     * -1 when that line has no colon.
     */
    public static int getErrorLine(Throwable e) {
        String msg = e.getMessage();
        String[] lines = msg.split("\n");
        String line = lines[lines.length - 1];
        line = line.trim();
        if (line.contains(":")) {
            line = line.substring(line.indexOf(":") + 1);
            if (line.indexOf(" ") >= 0) {
                line = line.substring(0, line.indexOf(" "));
            }
        } else {
            return -1;
        }
        int ln = MathUtil.parseInt(line);
        ln -= 1; // converts to 0 index
        return MathUtil.max(0, ln);
    }

    /**
     * Drops up to two colon-led fields from the last line: "chunk:5: bad value" becomes "5: bad
     * value" and then "bad value"; a line with no colon comes back as it is.
     */
    public static String getErrorMessage(Throwable e) {
        String msg = e.getMessage();
        String[] lines = msg.split("\n");
        String line = lines[lines.length - 1];
        line = line.trim();
        if (line.contains(":")) {
            line = line.substring(line.indexOf(":") + 1);
            line = line.trim();
        } else {
            return line;
        }
        if (line.contains(":")) {
            line = line.substring(line.indexOf(":") + 1);
            line = line.trim();
        }
        return line;
    }

    public static int parseLineRef(String line) {
        // 20 is the length of the "-- @LINE-REF-NUMBER[" prefix
        line = line.substring(line.indexOf("-- @LINE-REF-NUMBER[") + 20);
        line = line.substring(0, line.length() - 1);
        return MathUtil.parseInt(line);
    }
}
