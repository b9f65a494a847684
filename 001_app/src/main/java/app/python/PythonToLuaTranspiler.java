/*
 * Converts a Python-like script into Lua text line by line with regular expressions. convertScript
 * resets the instance state and swaps each double-quoted string for an @String[i]@ placeholder. It
 * then runs transpile, which collects top-level assignment names, maps True/False/None/!=, turns
 * indented blocks into end-closed Lua blocks, expands compound assignments, and turns no-argument
 * calls to loaded scripts into :new() calls, and finally puts the strings back. Each output line
 * carries a "-- @LINE-REF-NUMBER[n]" comment with the index of the input line it came from. The
 * stacks and name list live on the instance and are cleared by reset.
 */
package app.python;

import strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PythonToLuaTranspiler {
    public static final int INDENT_SIZE = 4;
    public final String source;
    public String output = "";
    /**
     * Names assigned at column 0, filled by collectVariables; convertBlocks uses them to mark
     * top-level assignments public.
     */
    public final List<String> variableNames = new ArrayList<>();
    /**
     * Indent stack of open def blocks.
     */
    public final List<Integer> blockIndents = new ArrayList<>();
    /**
     * Indent stack of open if, elif, else and while blocks.
     */
    public final List<Integer> elseIndents = new ArrayList<>();

    public PythonToLuaTranspiler(String source) {
        this.source = source;
    }

    public static String expandPlusEquals(String code) {
        return expandCompound(code, "\\+=", "+");
    }

    public static String expandDivEquals(String code) {
        return expandCompound(code, "/=", "/");
    }

    public static String expandMulEquals(String code) {
        return expandCompound(code, "\\*=", "*");
    }

    public static String expandMinusEquals(String code) {
        return expandCompound(code, "-=", "-");
    }

    public static String expandCompoundAssignments(String code) {
        code = expandPlusEquals(code);
        code = expandMinusEquals(code);
        code = expandMulEquals(code);
        code = expandDivEquals(code);
        return code;
    }

    /**
     * Placeholders are replaced in index order with the literal as extractStrings captured it,
     * quotes included.
     */
    public static String restoreStrings(String code, ArrayList<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            code = code.replace("@String[" + i + "]@", strings.get(i));
        }
        return code;
    }

    public static String convertNoArgCalls(String code) {
        // a no-argument call whose name matches a loaded script becomes a constructor call: Name() -> Name:new()
        Pattern p = Pattern.compile("(\\w+)\\(\\)");
        Matcher m = p.matcher(code);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // The captured name is compared with each loaded script's full path, so only a script
            // registered under exactly that name matches.
            for (int i = 0; i < PythonRuntime.getScriptCount(); i++) {
                if (PythonRuntime.getScriptAt(i).getPath().equals(name)) {
                    m.appendReplacement(sb, "$1:new()");
                }
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Only rewrites a word, one space, the operator, one space and a run of digits: "x += 5"
     * becomes "x = x + 5", while "x+=5" and "x += y" are left unchanged.
     */
    public static String expandCompound(String input, String op, String coreOp) {
        String re = "\\b\\w+\\b";
        String pattern = "(" + re + ") " + op + " (\\d+)";
        Pattern patternObj = Pattern.compile(pattern);
        Matcher matcher = patternObj.matcher(input);
        StringBuilder result = new StringBuilder();
        int lastEnd = 0;

        while (matcher.find()) {
            result.append(input, lastEnd, matcher.start());
            String var = matcher.group(1);
            result.append(var + " = " + var + " " + coreOp + " " + matcher.group(2));
            lastEnd = matcher.end();
        }

        result.append(input.substring(lastEnd));

        return result.toString();
    }

    /**
     * Compound expansion runs after convertBlocks, so a top-level "x += 1" does not match the
     * assignment check there and never gets the public marker.
     */
    public final String transpile(String source) {
        collectVariables(source);        // 1) collect variable names
        source = replaceBoolsAndNone(source);  // 2) True/False/None
        source = convertBlocks(source);        // 3) handle indentation blocks
        source = expandCompoundAssignments(source); // 4) unpack += -=
        source = convertNoArgCalls(source);         // 5) turn script constructor calls into :new()
        return source;
    }

    public final void reset() {
        output = "";
        variableNames.clear();
        blockIndents.clear();
        elseIndents.clear();
    }

    /**
     * Strings are pulled out first so that the keyword, dot and colon rewrites in the later passes
     * never see text inside quotes.
     */
    public void convertScript() {
        reset();
        // 0) replace each string literal with a placeholder
        ArrayList<String> strings = new ArrayList<>();
        output = extractStrings(source, strings);
        output = transpile(output);

        output = restoreStrings(output, strings);
        log("========================");
        log("FINAL CODE:\n" + output);
        log("========================");
    }

    /**
     * varName goes into the regex unescaped; names from collectVariables are word characters, so
     * they match as plain words. Any exception gives false.
     */
    public final boolean isVariableAssigned(String source, String varName) {
        try {
            Pattern p = Pattern.compile("\\b" + varName + "\\s*=");
            return p.matcher(source).find();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts leading whitespace characters, a tab counting as one; ^\s* always matches, so an
     * empty line gives 0.
     */
    public final int countIndent(String line) {
        Pattern pattern = Pattern.compile("^\\s*");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            return matcher.group().length();
        } else {
            return 0;
        }
    }

    /**
     * With (?m), ^ matches at each line start, so "score = 0" adds score but "    y = 1" does not;
     * names starting with an underscore are skipped and duplicates are kept.
     */
    public final void collectVariables(String input) {
        String[] split = input.split("\n");
        // collect names assigned at the start of a line
        String keywordPattern = "(?m)^(\\w+)\\s*=.*$";
        Pattern pt = Pattern.compile(keywordPattern);
        Matcher m = pt.matcher(input);
        while (m.find()) {
            String key = m.group(1);
            if (!key.startsWith("_")) {
                variableNames.add(key);
            }
        }
    }

    /**
     * Uses two stacks of indents: blockIndents for def, and elseIndents for if, elif, else and
     * while. Before it is translated, each line closes every if/while entry it dedents past, and
     * at most one def entry.
     */
    public String convertBlocks(String input) {
        StringBuilder out = new StringBuilder();
        String[] lines = input.split("\n");
        List<Integer> elseIndents = this.elseIndents;

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex];
            int currentIndent = countIndent(line);
            // close the if/while blocks this line dedents past
            while (!elseIndents.isEmpty()) {
                int lastIndentSize = elseIndents.get(elseIndents.size() - 1);
                // A blank line closes only the innermost entry because of the break below; else
                // and elif lines close nothing here and are handled further down.
                if ((line.trim().isEmpty() || currentIndent <= lastIndentSize) && !line.trim().startsWith("else")
                        && !line.trim().startsWith("elif")) {
                    out.append(StringUtils.repeat(" ", currentIndent));
                    out.append("end");
                    out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                    out.append("\n");
                    elseIndents.remove(elseIndents.size() - 1);
                    if (line.trim().isEmpty()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // handle ending blocks
            if (!blockIndents.isEmpty()) {
                int lastIndentSize = blockIndents.get(blockIndents.size() - 1);
                if (!line.trim().isEmpty() && currentIndent <= lastIndentSize) {
                    // end of block gets placed at last indent
                    out.append(StringUtils.repeat(" ", lastIndentSize));
                    out.append("end");
                    out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                    out.append("\n");
                    blockIndents.remove(blockIndents.size() - 1);
                }
            }

            String converted = line.trim();
            // member access dots become Lua method calls
            Pattern p = Pattern.compile("((?<=[a-zA-Z0-9])\\.(?=[a-zA-Z]))");
            Matcher m = p.matcher(converted);
            converted = m.replaceAll(":");
            // Catches a dot after a closing parenthesis, which the lookbehind above misses:
            // "a().b()" becomes "a():b()". "3.5" keeps its dot because a letter must follow.
            converted = converted.replace(").", "):");

            // Comment lines are dropped, but any ends they triggered above have already been
            // written.
            if (converted.startsWith("#")) {
                continue;
            }


            // "def start():" becomes "function doStart()"; "def start(self):" keeps its name
            // because only the exact " start()" text is renamed. Every colon on the line is
            // removed, including those produced from dots.
            if (converted.matches("def\\s+\\w+\\(.*\\):")) {
                converted = converted.replace("def ", "function ").replace(":", "").replace(" start()", " doStart()").replace(" repeat()", " doRepeat()");
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                blockIndents.add(currentIndent);
                continue;
            }

            // "if x > 1:" becomes "if x > 1 then" and pushes its indent.
            if (converted.startsWith("if") && converted.endsWith(":")) {
                converted = converted.substring(0, converted.length() - 1) + " then";
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                elseIndents.add(currentIndent);
                continue;
            }

            if ((converted.startsWith("else") && converted.endsWith(":"))
                    || (converted.startsWith("elif") && converted.endsWith(":"))) {
                // close deeper blocks until the one at this indent, which the else/elif continues
                int linesOffset = elseIndents.size();
                for (int i = elseIndents.size() - 1; i >= 0; i--) {
                    int ind = elseIndents.get(i);
                    if (ind == currentIndent) {
                        elseIndents.remove(i);
                        break;
                    } else {
                        out.append(StringUtils.repeat(" ", ind));
                        out.append("end");
                        out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                        out.append("\n");
                        elseIndents.remove(i);
                    }
                }

                // "elif a:" becomes "elseif a then" and "else:" becomes "else"; the indent is
                // pushed again so the chain gets a single end when a later line dedents.
                converted = converted.substring(0, converted.length() - 1)
                        .replace("elif", "elseif");
                if (converted.startsWith("elseif")) converted += " then";
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                elseIndents.add(currentIndent);
                continue;
            }


            // "while n < 3:" becomes "while n < 3 do" and is closed the same way as if.
            if (converted.startsWith("while") && converted.endsWith(":")) {
                converted = converted.substring(0, converted.length() - 1) + " do";
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                elseIndents.add(currentIndent);
                continue;
            }


            if (converted.matches("return\\s+.*")) {
                out.append(StringUtils.repeat(" ", currentIndent))
                        .append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                continue;
            }

            if (converted.matches("\\w+\\s*=\\s*.+")) {
                for (int i = 0; i < variableNames.size(); i++) {
                    if (isVariableAssigned(converted, variableNames.get(i))) {
                        // line is the untrimmed text, so only an assignment starting at column 0
                        // gets the public marker.
                        if (Character.isLetter(line.charAt(0))) {
                            converted = "public " + converted;
                            break;
                        }
                    }
                }
                // unindented assignments of collected variables are marked public
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                continue;
            }

            if (converted.matches("print\\(.*\\)")) {
                converted = converted.replace("print", "print");
                out.append(StringUtils.repeat(" ", currentIndent)).append(converted);
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                continue;
            }


            if (converted.equals("pass")) {
                // empty def's
                int lastBlockIndent = 0;
                if (!blockIndents.isEmpty()) {
                    lastBlockIndent = blockIndents.get(blockIndents.size() - 1);
                }
                // A pass outside any def, or inside an if or while deeper than the innermost def,
                // is dropped; otherwise it closes that def at once.
                if (blockIndents.isEmpty() || (!elseIndents.isEmpty()
                        && elseIndents.get(elseIndents.size() - 1) > lastBlockIndent)) {
                    continue;
                }
                blockIndents.remove(blockIndents.size() - 1);
                out.append(StringUtils.repeat(" ", lastBlockIndent));
                out.append("end");
                out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
                out.append("\n");
                continue;
            }

            // Class headers produce no output; their bodies pass through at their own indent.
            if (converted.matches("class\\s+\\w+:")) {
                continue;
            }


            out.append(StringUtils.repeat(" ", currentIndent));
            out.append(converted);
            out.append(" -- @LINE-REF-NUMBER[" + lineIndex + "]");
            out.append("\n");
        }
        // Blocks still open at the end are closed, if/while entries first, with the marker set to
        // the line count.
        while (!elseIndents.isEmpty()) {
            int idx = elseIndents.size() - 1;
            int indentSize = elseIndents.remove(idx);
            out.append(StringUtils.repeat(" ", indentSize));
            out.append("end");
            out.append(" -- @LINE-REF-NUMBER[" + lines.length + "]");
            out.append("\n");
        }
        while (!blockIndents.isEmpty()) {
            int idx = blockIndents.size() - 1;
            int indentSize = blockIndents.remove(idx);
            // Def ends written here carry no indentation.
            out.append("end");
            out.append(" -- @LINE-REF-NUMBER[" + lines.length + "]");
            out.append("\n");
        }

        return out.toString();
    }

    public String getOutput() {
        return output;
    }

    public final void log(String msg) {
    }

    /**
     * != goes through replaceWord without the word-edge check, so only the quote check applies to
     * it.
     */
    public final String replaceBoolsAndNone(String code) {
        // True -> true
        code = replaceWord(code, "True", "true");
        // False -> false
        code = replaceWord(code, "False", "false");
        // None -> nil
        code = replaceWord(code, "None", "nil");
        code = replaceWord(code, "none", "nil");
        // !=
        code = replaceWord(code, "!=", "~=");
        return code;
    }

    public final String replaceWord(String code, String word, String replacement) {
        // skips occurrences directly next to a double quote, and plain words next to a word character
        String edge = word.matches("\\w+") ? "\\w" : "";
        // Replacing True this way skips "IsTrue" and "\"True" but changes "x = True" to "x =
        // true".
        Pattern pattern = Pattern.compile("(?<![\"" + edge + "])" + word + "(?![\"" + edge + "])");
        Matcher matcher = pattern.matcher(code);
        return matcher.replaceAll(replacement);
    }

    public final String extractStrings(String code, ArrayList<String> strings) {
        // Matches double-quoted text, allowing \" inside; each literal is stored in order and
        // replaced, so print("hi") becomes print(@String[0]@).
        Pattern pattern = Pattern.compile("\"(?:\\\\\"|[^\"])*\"");
        Matcher matcher = pattern.matcher(code);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            strings.add(matcher.group(0));
            matcher.appendReplacement(sb, "@String[" + (strings.size() - 1) + "]@");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
